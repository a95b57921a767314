/*
 * A service factory whose instances are always plain ScriptedService objects created with this
 * factory as their owner; the unchecked cast to T does not build a subclass.
 */
package de.obvara.service.functor;

import de.obvara.service.common.CommonServiceFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Factory for a simple script based service.
 * 
 */
public class ScriptedServiceFactory<T extends ScriptedService> extends
		CommonServiceFactory<T> {

	public ScriptedServiceFactory() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T basicCreateInstance(IArgs args) {
		return (T) new ScriptedService(this);
	}

	@Override
	public Class getResultType() {
		return ScriptedService.class;
	}

}
