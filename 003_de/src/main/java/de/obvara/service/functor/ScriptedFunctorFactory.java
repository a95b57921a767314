package de.obvara.service.functor;

import de.obvara.tools.functor.IFunctor;

/**
 * Factory for a simple script based service.
 *
 */
public class ScriptedFunctorFactory<T extends ScriptedService> extends
		ScriptedServiceFactory<T> {

	public ScriptedFunctorFactory() {
		super();
	}

	@Override
	public Class getResultType() {
		return IFunctor.class;
	}

}
