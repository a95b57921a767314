package de.obvara.service.common;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.HashMap;
import java.util.Map;

/**
 * A Service Wrapper can extend the behavior of another service.
 * <p>
 * A ServiceWrapper can be chained to other service implementations to change or
 * extend their invocation behavior. A typical example would be an AOP invocation
 * handler.
 * </p>
 */
public abstract class ServiceWrapper extends CommonService {

	private final static ILogger Log = PACKAGE.Log;

	private IService wrappedService;

	public ServiceWrapper() {
		super();
	}

	public ServiceWrapper(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicDestroy() throws ServiceException {
		try {
			// The wrapped service is destroyed before this service's own cleanup, and the finally
			// block runs that cleanup even if destroying the wrapped service throws.
			IService wrappedService = getWrappedService();
			if (wrappedService != null) {
				wrappedService.destroy();
			}
		} finally {
			super.basicDestroy();
		}
	}

	@Override
	protected void basicInit(IServiceConfig config) throws ServiceException {
		super.basicInit(config);
		// The wrapped service is created and initialised only after this service's own init,
		// because its config is derived from this service's config.
		setWrappedService(createWrappedService());
		getWrappedService().init(createWrappedServiceConfig(config));
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// An "invoke" element replaces the whole invoke declaration block; without that element
		// the existing block is kept.
		IElement functorEl = element.element("invoke");
		if (functorEl != null) {
			try {
				getDeclarationBlockInvoke().clear();
				DeclarationIO factory = new DeclarationIO();
				factory.deserializeDeclarationBlock(getDeclarationBlockInvoke(), functorEl);
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}

	}

	/**
	 * Copy the init parameters of this service config into the parameters for the
	 * wrapped service.
	 * <p>
	 * These values overwrite the defaults and are overwritten by
	 * {@link #createWrappedParametersOverwrite(Map)}.
	 * </p>
	 */
	protected void createWrappedParametersCopy(Map<String, String> parameters, IServiceConfig config) {
		for (String name : config.getInitParameterNames()) {
			parameters.put(name, config.getInitParameter(name));
		}
	}

	/**
	 * Create wrapped init parameters for the wrapped service.
	 * <p>
	 * These parameters will be overwritten by configuration values found in this
	 * service config.
	 * </p>
	 * 
	 * @return The parameters to use for the wrapped service.
	 */
	protected Map<String, String> createWrappedParametersDefault(Map<String, String> parameters) {
		return parameters;
	}

	/**
	 * Create wrapped init parameters for the wrapped service.
	 * <p>
	 * These parameters will overwrite all values from other sources.
	 * </p>
	 * 
	 * @return The parameters to use for the wrapped service.
	 */
	protected Map<String, String> createWrappedParametersOverwrite(Map<String, String> parameters) {
		return parameters;
	}

	/**
	 * Process a request and potentially change it before it reaches the wrapped
	 * service.
	 * <p>
	 * The wrapper may create a new request wrapper of the {@code request} param and
	 * return it. {@link #releaseWrappedRequest(IServiceRequest)} will be called
	 * later with the returned request.
	 * </p>
	 * 
	 * @return A {@link IServiceRequest} to pass to the wrapped service.
	 */
	protected IServiceRequest createWrappedRequest(IServiceRequest request) throws ServiceException {
		prepareArgsInvoke(request.getArgs());
		return request;
	}

	/**
	 * Create the instance of the singular wrapped service to send requests to.
	 * <p>
	 * This method will be called once while the service is initiated.
	 * </p>
	 * 
	 * @return The service to pass requests to.
	 */
	protected abstract IService createWrappedService() throws ServiceException;

	protected IServiceConfig createWrappedServiceConfig(IServiceConfig config) {
		// Parameter precedence, lowest first: defaults, then this service's init parameters, then
		// overwrites. If a default sets a=1, the config sets a=2 and an overwrite sets a=3, the
		// wrapped service gets a=3.
		Map<String, String> wrappedParameters = new HashMap<String, String>();
		createWrappedParametersDefault(wrappedParameters);
		createWrappedParametersCopy(wrappedParameters, config);
		createWrappedParametersOverwrite(wrappedParameters);
		return new ServiceWrapperConfig(config.getServiceContext(), wrappedParameters);
	}

	/**
	 * @return Returns the wrappedService.
	 */
	protected IService getWrappedService() throws ServiceException {
		return wrappedService;
	}

	/**
	 * Invoke the (wrapped) service.
	 */
	@Override
	public final void invoke(IServiceRequest request, IServiceResponse response) throws ServiceException {
		IStringEvaluator expressionEvaluator = getExpressionEvaluator();
		// The evaluator is attached for the whole call, including request wrapping and release,
		// and is detached in finally even on failure.
		ThreadContextAwareResolver.attach(expressionEvaluator);
		IServiceRequest wrappedRequest = null;
		try {
			wrappedRequest = createWrappedRequest(request);
			IService wrappedService = getWrappedService();
			// With no wrapped service the request is still prepared and released, but the response
			// is left untouched.
			if (wrappedService != null) {
				wrappedService.invoke(wrappedRequest, response);
			}
		} finally {
			// Release runs only if wrapping succeeded; it is given the wrapped request, not the
			// original.
			if (wrappedRequest != null) {
				releaseWrappedRequest(wrappedRequest);
			}
			ThreadContextAwareResolver.detach(expressionEvaluator);
		}
	}

	/**
	 * Release and clean up any resources allocated to handle the processing of a
	 * {@code request}.
	 */
	protected void releaseWrappedRequest(IServiceRequest request) {
	}

	/**
	 * @param wrappedService
	 *            The wrappedService to set.
	 */
	protected void setWrappedService(IService wrappedService) {
		this.wrappedService = wrappedService;
	}

}
