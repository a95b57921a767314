/*
 * Wraps another service and forwards attributes and the service config to it. Its final init,
 * destroy and invoke methods each run a before hook, the wrapped call and an after hook, send
 * failures to an error hook and always finish with a finally hook, so subclasses change behaviour
 * only by overriding those hooks. The default before hooks attach the wrapped service to
 * ServiceContext, with the request for invoke and null otherwise, and the default finally hooks
 * detach it, keeping attach and detach paired around each call.
 */
package de.obvara.service.common;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.api.ServiceRetryException;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.IStringEvaluatorSupport;
import de.obvara.tools.expression.MapResolver;

abstract public class DecoratedService implements IService, IAdapterSupport,
		IStringEvaluatorSupport {

	private final IService decoratedService;

	public DecoratedService(final IService service) {
		super();
		this.decoratedService = service;
	}

	final public void destroy() throws ServiceException {
		try {
			// An exception from destroyBefore or destroyAfter reaches destroyError just like one
			// from the wrapped destroy.
			destroyBefore();
			decoratedService.destroy();
			destroyAfter();
		} catch (final Exception e) {
			destroyError(e);
		} finally {
			destroyFinally();
		}
	}

	protected void destroyAfter() throws ServiceException {
	}

	protected void destroyBefore() throws ServiceException {
		ServiceContext.attach(getDecoratedService(), null);
	}

	protected void destroyError(final Throwable exception)
			throws ServiceException {
		// By default ServiceExceptions pass through unchanged and any other exception is wrapped,
		// so the caller sees a ServiceException.
		if (exception instanceof ServiceException) {
			throw (ServiceException) exception;
		}
		throw new ServiceException(exception);
	}

	protected void destroyFinally() {
		ServiceContext.detach();
	}

	public <T> T getAdapter(final Class<T> targetClass) {
		// Example: asking for IService returns the wrapped service itself; otherwise the request
		// is passed down, so a chain of decorators is searched to its innermost service, and null
		// comes back when nothing matches.
		if (targetClass.isInstance(getDecoratedService())) {
			return (T) getDecoratedService();
		}
		if (getDecoratedService() instanceof IAdapterSupport) {
			return ((IAdapterSupport) getDecoratedService())
					.getAdapter(targetClass);
		}
		return null;
	}

	final public Object getAttribute(final Object key) {
		return decoratedService.getAttribute(key);
	}

	/**
	 * Return the service being decorated.
	 * 
	 * @return The service being decorated.
	 */
	public IService getDecoratedService() {
		return decoratedService;
	}

	public IServiceConfig getServiceConfig() {
		return decoratedService.getServiceConfig();
	}

	public IStringEvaluator getStringEvaluator() {
		if (getDecoratedService() instanceof IStringEvaluatorSupport) {
			return ((IStringEvaluatorSupport) getDecoratedService())
					.getStringEvaluator();
		}
		// The fallback is a new empty resolver on each call, not a shared instance.
		return new MapResolver();
	}

	final public void init(final IServiceConfig config) throws ServiceException {
		try {
			initBefore(config);
			decoratedService.init(config);
			initAfter(config);
		} catch (final Exception e) {
			initError(config, e);
		} finally {
			initFinally(config);
		}
	}

	protected void initAfter(final IServiceConfig config)
			throws ServiceException {
	}

	protected void initBefore(final IServiceConfig config)
			throws ServiceException {
		ServiceContext.attach(getDecoratedService(), null);
	}

	protected void initError(final IServiceConfig config,
			final Throwable exception) throws ServiceException {
		if (exception instanceof ServiceException) {
			throw (ServiceException) exception;
		}
		throw new ServiceException(exception);
	}

	protected void initFinally(final IServiceConfig config) {
		ServiceContext.detach();
	}

	final public void invoke(final IServiceRequest request,
			final IServiceResponse response) throws ServiceException {
		try {
			invokeBefore(request, response);
			decoratedService.invoke(request, response);
			invokeAfter(request, response);
		} catch (final ServiceBreakException serviceBreak) {
			response.setValue(serviceBreak.getResult());
			return;
		} catch (final ServiceRetryException serviceRetryException) {
			invokeRetry(request, response, serviceRetryException);
		} catch (final Exception exception) {
			// Also covers exceptions from invokeBefore and invokeAfter, so the wrapped service may
			// not have run.
			invokeError(request, response, exception);
		} finally {
			invokeFinally(request);
		}
	}

	protected IServiceResponse invokeAfter(final IServiceRequest request,
			final IServiceResponse response) throws ServiceException {
		// invoke ignores the returned response; overrides act on the response object itself.
		return response;
	}

	protected void invokeBefore(final IServiceRequest request,
			final IServiceResponse response) throws ServiceBreakException,
			ServiceException {
		ServiceContext.attach(getDecoratedService(), request);
	}

	protected void invokeError(final IServiceRequest request,
			final IServiceResponse response, final Throwable exception)
			throws ServiceException {
		if (exception instanceof ServiceException) {
			throw (ServiceException) exception;
		}
		throw new ServiceException(exception);
	}

	protected void invokeFinally(final IServiceRequest request) {
		ServiceContext.detach();
	}

	protected void invokeRetry(final IServiceRequest request,
			final IServiceResponse response,
			final ServiceRetryException serviceRetryException)
			throws ServiceException {
		// By default the retry signal is rethrown unchanged so an outer caller can retry.
		throw serviceRetryException;
	}

	final public Object removeAttribute(final Object key) {
		return decoratedService.removeAttribute(key);
	}

	final public Object setAttribute(final Object key, final Object value) {
		return decoratedService.setAttribute(key, value);
	}
}
