package de.obvara.service.functor;

import de.obvara.service.common.CommonServiceFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Factory for a service that performs the functor named by the request.
 */
public class GenericFunctorServiceFactory extends
		CommonServiceFactory<GenericFunctorService> {

	public GenericFunctorServiceFactory() {
		super();
	}

	@Override
	protected GenericFunctorService basicCreateInstance(IArgs args) {
		// Each created service keeps a reference to this factory; the arguments are not used.
		return new GenericFunctorService(this);
	}

	@Override
	public Class getResultType() {
		return GenericFunctorService.class;
	}

}
