/*
 * Gives static access to the active ILoadBalanceContext by looking it up from the ServiceLocator
 * on every call.
 */
package de.obvara.tools.loadbalance;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Provider for the currently active ILoadBalanceContext
 * 
 * 
 */
@SingletonProvider
public final class LoadBalanceContext {

	static public ILoadBalanceContext get() {
		return ServiceLocator.get().get(ILoadBalanceContext.class);
	}

	/**
	 * Private so the class is never instantiated; callers use the static get().
	 */
	private LoadBalanceContext() {
		super();
	}

}
