/*
 * Base for services that run as Jetty web applications instead of handling invocations: invoke
 * does nothing, and createBinding gives a Jetty container a WebappServiceBinding that carries the
 * folder from getWebappDir. init stores the config before it calls the basicInit hook. destroy is
 * final and only calls basicDestroy, so subclasses extend the lifecycle through those two hooks.
 * The expression evaluator exposes the string evaluators of the config, its service context and
 * its container under the names "config", "context" and "container".
 */
package de.obvara.service.jetty.webapp;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceContainer;
import de.obvara.service.api.IServiceContext;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonBehavior;
import de.obvara.service.container.IServiceBinding;
import de.obvara.service.container.IServiceBindingFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.service.jetty.common.WebappServiceBinding;
import de.obvara.tools.expression.IStringEvaluatorSupport;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;

public abstract class CommonWebappService extends CommonBehavior implements IService, IServiceBindingFactory {

	protected CommonWebappService() {
		super();
	}

	protected CommonWebappService(IFactory factory) {
		super(factory);
	}

	protected void basicDestroy() throws ServiceException {
	}

	protected void basicInit(IServiceConfig serviceConfig) throws ServiceException {
	}

	@Override
	public IServiceBinding createBinding(IServiceContainerContainer container) {
		if (container instanceof JettyServiceContainer) {
			WebappServiceBinding binding = new WebappServiceBinding(
					(JettyServiceContainer) container);
			binding.setWebappDir(getWebappDir());
			return binding;
		}
		// Containers other than Jetty get null, meaning this service offers them no binding.
		return null;
	}

	@Override
	protected MapResolver createExpressionEvaluator() {
		MapResolver map = new MapResolver(true);
		IServiceConfig config = getServiceConfig();
		if (config instanceof IStringEvaluatorSupport) {
			map.put("config", ((IStringEvaluatorSupport) config)
					.getStringEvaluator());
		}
		// These calls dereference the stored config, so this evaluator needs init to have run
		// first.
		IServiceContext context = getServiceConfig().getServiceContext();
		if (context instanceof IStringEvaluatorSupport) {
			map.put("context", ((IStringEvaluatorSupport) context)
					.getStringEvaluator());
		}
		IServiceContainer container = getServiceConfig().getServiceContainer();
		if (container instanceof IStringEvaluatorSupport) {
			map.put("container", ((IStringEvaluatorSupport) container)
					.getStringEvaluator());
		}
		return map;
	}

	@Override
	public final void destroy() throws ServiceException {
		basicDestroy();
	}

	@Override
	public IServiceConfig getServiceConfig() {
		return (IServiceConfig) getConfig();
	}

	/**
	 * Null makes the binding use the service id as its folder; subclasses override this to pick a
	 * fixed folder.
	 */
	protected String getWebappDir() {
		return null;
	}

	@Override
	public void init(IServiceConfig config) throws ServiceException {
		// The config is stored before basicInit runs, so the hook can already read
		// getServiceConfig.
		setConfig(config);
		basicInit(config);
	}

	/**
	 * Does nothing; the service's behaviour comes from the web application bound through
	 * createBinding.
	 */
	@Override
	public void invoke(IServiceRequest request, IServiceResponse response)
			throws ServiceException {
	}
}
