package de.obvara.service.common;

import de.obvara.service.api.IDecorator;
import de.obvara.service.api.IDecoratorConfig;
import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceContainer;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.expression.IStringEvaluatorSupport;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;

/**
 * <p>
 * The standard implementation of a decorator. See {@link DecoratedService} for
 * an implementation of a standard decorated service.
 * 
 */
public abstract class CommonDecorator extends CommonBehavior implements
		IDecorator {

	public CommonDecorator() {
		super();
	}

	public CommonDecorator(IFactory factory) {
		super(factory);
	}

	/**
	 * Offers config and container evaluators as "config" and "container" only when they support
	 * evaluation; with no config yet the resolver is empty and, once cached, stays that way.
	 */
	@Override
	protected MapResolver createExpressionEvaluator() {
		MapResolver rc = new MapResolver(true);
		IDecoratorConfig decoratorConfig = getDecoratorConfig();
		if (decoratorConfig != null) {
			if (decoratorConfig instanceof IStringEvaluatorSupport) {
				rc.put("config", //$NON-NLS-1$
						((IStringEvaluatorSupport) decoratorConfig)
								.getStringEvaluator());
			}
			IServiceContainer serviceContainer = decoratorConfig
					.getServiceContainer();
			if (serviceContainer instanceof IStringEvaluatorSupport) {
				rc.put("container", ((IStringEvaluatorSupport) serviceContainer) //$NON-NLS-1$
						.getStringEvaluator());
			}
		}
		return rc;
	}

	/**
	 * Create the decorated service. This should solely create, not initialize it.
	 * 
	 * @param service
	 * @return The decorated service.
	 */
	protected abstract IService createService(IService service);

	/**
	 * Create a service decorator, it can be efficiently used to decorate one
	 * service only!
	 * 
	 * @param service
	 * @return The service with this decoration.
	 */
	@Override
	public IService decorate(IService service) {
		// Each call creates a new wrapper bound to this decorator, so the decorator's config and
		// state are shared by every service it wraps.
		return createService(service);
	}

	/**
	 * The default implementation does nothing. Subclasses should perform cleanup as
	 * needed.
	 */
	@Override
	public void destroyDecorator() throws ServiceException {
	}

	/**
	 * Null until initDecorator runs; the cast fails if some other IConfig type was stored.
	 */
	@Override
	public IDecoratorConfig getDecoratorConfig() {
		return (IDecoratorConfig) getConfig();
	}

	/**
	 * Perform initialization on the decorator.
	 * <p>
	 * The default implementation stores the config.
	 * <p>
	 * Subclasses may override to setup the environment needed to run the decorator
	 * correctly.
	 * 
	 * @exception ServiceException
	 */
	@Override
	public void initDecorator(IDecoratorConfig config) throws ServiceException {
		// Must happen before the expression evaluator is first used, or that evaluator is cached
		// without config and container entries.
		setConfig(config);
	}

}
