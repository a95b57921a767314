/*
 * Service that passes the request name and args to FunctorTools.perform and stores the result as
 * the response value. The expression evaluator is attached to the current thread for the call and
 * detached in finally. A FunctorExecutionException is reduced to its cause, and any other
 * FunctorException is wrapped whole.
 */
package de.obvara.service.functor;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonService;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;

/**
 * A generic functor based {@link IService}.
 * <p>
 * In the service lifecycle, arbitrary functors can be called.
 * 
 */
public class GenericFunctorService extends CommonService {

	public GenericFunctorService() {
		super();
	}

	public GenericFunctorService(IFactory serviceFactory) {
		super(serviceFactory);
	}

	@Override
	public void invoke(IServiceRequest serviceRequest,
			IServiceResponse serviceResponse) throws ServiceException {
		IStringEvaluator evaluator = getExpressionEvaluator();
		ThreadContextAwareResolver.attach(evaluator);
		try {
			Object result = null;
			// Args are prepared in place before the call.
			prepareArgsInvoke(serviceRequest.getArgs());
			try {
				result = FunctorTools.perform(serviceRequest.getName(),
						serviceRequest.getArgs());
			} catch (FunctorExecutionException fe) {
				// Only the cause is wrapped, so the execution wrapper is dropped.
				throw new ServiceException(fe.getCause());
			} catch (FunctorException fe) {
				throw new ServiceException(fe);
			}
			// Reached only on success, so a failure leaves the response value untouched.
			serviceResponse.setValue(result);
		} finally {
			ThreadContextAwareResolver.detach(evaluator);
		}
	}
}
