package de.obvara.service.common;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.MethodException;

/**
 * Lets an {@link IInvocationSupport} serve as the implementor of a service: each invocation
 * calls it with the request name and args and answers its result.
 */
public class Service2InvocationAdapter implements IService {

	private final IService owner;

	private final IInvocationSupport implementor;

	public Service2InvocationAdapter(IService owner, IInvocationSupport implementor) {
		super();
		this.owner = owner;
		this.implementor = implementor;
	}

	public void destroy() throws ServiceException {
		// Only disposable implementors are released, and init does nothing to bring them back.
		if (implementor instanceof IDisposable) {
			((IDisposable) implementor).dispose();
		}
	}

	public Object getAttribute(Object key) {
		return owner.getAttribute(key);
	}

	public IInvocationSupport getImplementor() {
		return implementor;
	}

	public IServiceConfig getServiceConfig() {
		return owner.getServiceConfig();
	}

	public void init(IServiceConfig config) throws ServiceException {
		// the implementor is ready when created
	}

	public void invoke(IServiceRequest serviceRequest, IServiceResponse serviceResponse) throws ServiceException {
		try {
			// The request name selects the operation of the implementor.
			Object result = implementor.invoke(serviceRequest.getName(), serviceRequest.getArgs());
			serviceResponse.setValue(result);
		} catch (MethodException e) {
			// A ServiceException raised by the implementor is rethrown as it is. Any other cause,
			// or the MethodException when it has no cause, is wrapped.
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
