package de.obvara.service.common;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;

/**
 * Lets an {@link IFunctor} serve as the implementor of a service: each invocation performs the
 * functor with the request args and answers its result.
 */
public class Service2FunctorAdapter implements IService {

	private final IService owner;

	private final IFunctor<?> implementor;

	public Service2FunctorAdapter(IService owner, IFunctor<?> implementor) {
		super();
		this.owner = owner;
		this.implementor = implementor;
	}

	public void destroy() throws ServiceException {
		// a functor has no lifecycle of its own
	}

	/**
	 * Attributes and config belong to the owner; the adapter keeps no state of its own.
	 */
	public Object getAttribute(Object key) {
		return owner.getAttribute(key);
	}

	public IFunctor<?> getImplementor() {
		return implementor;
	}

	public IServiceConfig getServiceConfig() {
		return owner.getServiceConfig();
	}

	public void init(IServiceConfig config) throws ServiceException {
		// a functor has no lifecycle of its own
	}

	public void invoke(IServiceRequest serviceRequest, IServiceResponse serviceResponse) throws ServiceException {
		try {
			// The functor is called with the owner, not with this adapter.
			Object result = implementor.perform(new FunctorCall(owner, serviceRequest.getArgs()));
			serviceResponse.setValue(result);
		} catch (FunctorException e) {
			// A ServiceException thrown inside the functor passes through unchanged. Any other
			// cause is wrapped, and so is the FunctorException itself when it has no cause.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			if (cause instanceof ServiceException) {
				throw (ServiceException) cause;
			}
			throw new ServiceException(cause);
		}
	}

	public Object removeAttribute(Object key) {
		return owner.removeAttribute(key);
	}

	public Object setAttribute(Object key, Object value) {
		return owner.setAttribute(key, value);
	}

}
