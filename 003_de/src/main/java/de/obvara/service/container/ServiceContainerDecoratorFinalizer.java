/*
 * Runs every finally functor registered on a request, then the inherited finally handling.
 */
package de.obvara.service.container;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.common.ServiceContext;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class ServiceContainerDecoratorFinalizer extends
		ServiceContainerDecoratedService {

	private static final ILogger Log = PACKAGE.Log;

	public ServiceContainerDecoratorFinalizer(
			ServiceContainerService serviceContainerService,
			IService decoratedService) {
		super(serviceContainerService, decoratedService);
	}

	@Override
	protected void invokeFinally(final IServiceRequest request) {
		for (IFunctor functor : ServiceContext.getFinally(request)) {
			try {
				functor.perform(new FunctorCall(new Object(), new Args()));
			} catch (Exception e) {
				Log.log(Level.WARN, "error performing service finally functor",
						e);
			}
		}
		super.invokeFinally(request);
	}
}
