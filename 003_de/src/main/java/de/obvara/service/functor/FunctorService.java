/*
 * Service driven by four optional functors. Init runs after superclass init, invoke produces the
 * response value, error handles invoke failures, and destroy runs before superclass destroy. Each
 * functor receives args tagged with a _name entry. Failures are turned into ServiceException,
 * preferring one already present among the causes. During invoke the expression evaluator is
 * attached to the current thread.
 */
package de.obvara.service.functor;

import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonService;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

public class FunctorService extends CommonService {

	/**
	 * Each functor field may be null, which skips that lifecycle step.
	 */
	private IFunctor<?> destroyFunctor;

	private IFunctor<?> errorFunctor;

	private IFunctor<?> initFunctor;

	private IFunctor<?> invokeFunctor;

	public FunctorService() {
		super();
	}

	public FunctorService(IFactory serviceFactory) {
		super(serviceFactory);
	}

	@Override
	protected void basicDestroy() throws ServiceException {
		try {
			IFunctor<?> functor = getDestroyFunctor();
			if (functor != null) {
				IArgs args = new Args();
				prepareArgs(args);
				// Destroy gets fresh args rather than request args, marked by the fixed name
				// _OnDestroy.
				args.put("_name", "_OnDestroy");
				IFunctorCall call = createFunctorCall(args);
				functor.perform(call);
			}
		} catch (FunctorException fe) {
			// The cause is preferred over the wrapper, and a ServiceException cause is rethrown
			// unchanged. When destroy fails, super.basicDestroy is skipped.
			Throwable cause = fe.getCause() == null ? fe : fe.getCause();
			if (cause instanceof ServiceException) {
				throw (ServiceException) cause;
			} else {
				throw new ServiceException(cause);
			}
		}
		super.basicDestroy();
	}

	@Override
	protected void basicInit(IServiceConfig serviceConfig) throws ServiceException {
		// The superclass init runs before the functor, while destroy runs the functor first.
		super.basicInit(serviceConfig);
		try {
			IFunctor<?> functor = getInitFunctor();
			if (functor != null) {
				IArgs args = Args.create();
				prepareArgs(args);
				args.put("_name", "_OnInit");
				IFunctorCall call = createFunctorCall(args);
				functor.perform(call);
			}
		} catch (FunctorException fe) {
			Throwable cause = fe.getCause() == null ? fe : fe.getCause();
			if (cause instanceof ServiceException) {
				throw (ServiceException) cause;
			} else {
				throw new ServiceException(cause);
			}
		}
	}

	protected IFunctorCall createFunctorCall(IArgs args) {
		return new FunctorCall(new Object(), args);
	}

	public IFunctor<?> getDestroyFunctor() {
		return destroyFunctor;
	}

	public IFunctor<?> getErrorFunctor() {
		return errorFunctor;
	}

	public IFunctor<?> getInitFunctor() {
		return initFunctor;
	}

	public IFunctor<?> getInvokeFunctor() {
		return invokeFunctor;
	}

	@Override
	public final void invoke(IServiceRequest serviceRequest, IServiceResponse serviceResponse) throws ServiceException {
		IStringEvaluator evaluator = getExpressionEvaluator();
		// The evaluator stays attached through error handling too, and the finally block detaches
		// it even on failure.
		ThreadContextAwareResolver.attach(evaluator);
		try {
			Object result = null;
			IFunctor<?> functor = getInvokeFunctor();
			if (functor != null) {
				IArgs args = serviceRequest.getArgs();
				prepareArgsInvoke(args);
				// Reserved keys _name, _request and _response are put into the request's own args
				// before the call.
				args.put("_name", serviceRequest.getName());
				args.put("_request", serviceRequest);
				args.put("_response", serviceResponse);
				IFunctorCall call = createFunctorCall(args);
				result = functor.perform(call);
			}
			// Without an invoke functor the response value is set to null.
			serviceResponse.setValue(result);
		} catch (FunctorExecutionException fe) {
			// A FunctorExecutionException is unwrapped to its cause; any other exception is passed
			// on unchanged.
			invokeError(serviceRequest, serviceResponse, fe.getCause());
		} catch (Exception e) {
			invokeError(serviceRequest, serviceResponse, e);
		} finally {
			ThreadContextAwareResolver.detach(evaluator);
		}
	}

	protected void invokeError(IServiceRequest serviceRequest,
			IServiceResponse serviceResponse, Throwable t)
			throws ServiceException {
		IFunctor<?> functor = getErrorFunctor();
		if (functor == null) {
			// With no error functor, the first ServiceException in the cause chain is rethrown as
			// is; otherwise t is wrapped.
			ServiceException st = ExceptionTools.getFromChain(t, ServiceException.class);
			if (st != null) {
				throw st;
			}
			throw new ServiceException(t);
		} else {
			IArgs args = serviceRequest.getArgs();
			// The error functor sees the failure as _exception, and its result becomes the
			// response value, so the error counts as handled.
			args.put("_exception", t);
			IFunctorCall call = createFunctorCall(args);
			try {
				Object result = functor.perform(call);
				serviceResponse.setValue(result);
			} catch (FunctorException ee) {
				// A failing error functor is reported the same way: a chained ServiceException
				// wins, else its cause or itself is wrapped.
				ServiceException st = ExceptionTools.getFromChain(ee, ServiceException.class);
				if (st != null) {
					throw st;
				}
				Throwable cause = ee.getCause() == null ? ee : ee.getCause();
				throw new ServiceException(cause);
			}
		}
	}

	protected void release(String serviceName, IArgs args)
			throws ServiceException {
	}

	public void setDestroyFunctor(IFunctor<?> destroyFunctor) {
		this.destroyFunctor = destroyFunctor;
	}

	public void setErrorFunctor(IFunctor<?> errorFunctor) {
		this.errorFunctor = errorFunctor;
	}

	public void setInitFunctor(IFunctor<?> initFunctor) {
		this.initFunctor = initFunctor;
	}

	public void setInvokeFunctor(IFunctor<?> invokeFunctor) {
		this.invokeFunctor = invokeFunctor;
	}
}
