/*
 * Looks up the registered IStateNodeFactory in the service locator on every call to get, without
 * caching it here.
 */
package de.obvara.security.validation.node;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class StateNodeFactory {

	static public IStateNodeFactory get() {
		return ServiceLocator.get().get(IStateNodeFactory.class);
	}
}
