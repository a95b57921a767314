/*
 * Container behavior whose implementor is an IDecorator, either built from configuration or set
 * directly. It can belong to a container, a context or a specific service, and only the service
 * form records the owning service. Starting initializes the decorator with a config view before
 * the base start. Stopping runs the base stop before the decorator is destroyed.
 */
package de.obvara.service.container;

import de.obvara.service.api.IDecorator;
import de.obvara.service.api.IDecoratorConfig;
import de.obvara.service.api.IServiceContainer;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.IStringEvaluatorSupport;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;

public class ServiceContainerDecorator extends ServiceContainerBehavior
		implements IServiceContainerDecorator {

	private final IServiceContainerService serviceContainerService;

	private final IDecoratorConfig config;

	/**
	 * Container-level decorator, with no owning context and no owning service.
	 */
	protected ServiceContainerDecorator(CommonServiceContainer container) {
		super(container);
		this.config = new DecoratorConfig();
		serviceContainerService = null;
	}

	protected ServiceContainerDecorator(
			ServiceContainerContext serviceContainerContext) {
		super(serviceContainerContext);
		this.config = new DecoratorConfig();
		serviceContainerService = null;
	}

	protected ServiceContainerDecorator(
			ServiceContainerService serviceContainerService) {
		// Takes the context from the service, so a service decorator shares its service's context.
		super(serviceContainerService.basicGetServiceContainerContext());
		this.config = new DecoratorConfig();
		this.serviceContainerService = serviceContainerService;
	}

	@Override
	protected void basicStart() throws Exception {
		// Without an implementor, start skips initialization and only runs the base start.
		if (getDecorator() != null) {
			getDecorator().initDecorator(getConfig());
		}
		super.basicStart();
	}

	@Override
	protected void basicStop() throws Exception {
		super.basicStop();
		if (getDecorator() != null) {
			getDecorator().destroyDecorator();
		}
	}

	@Override
	protected MapResolver createExpressionEvaluator() {
		// Expressions reach this decorator's values under the "config" key.
		MapResolver resolver = new MapResolver(true);
		resolver.put("config", getStringEvaluator());
		return resolver;
	}

	/**
	 * A decorator creates no nested decorators, so this returns null.
	 */
	@Override
	protected IServiceContainerDecorator createServiceContainerDecorator() {
		return null;
	}

	public IDecoratorConfig getConfig() {
		return config;
	}

	@Override
	public IDecorator getDecorator() {
		return (IDecorator) getImplementor();
	}

	@Override
	protected Class getImplementorType() {
		return IDecorator.class;
	}

	public IServiceContainerService getServiceContainerService() {
		return serviceContainerService;
	}

	@Override
	public IStringEvaluator getStringEvaluator() {
		return new ServiceContainerDecoratorResolver(this);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		element.setName("decorator");
	}

	@Override
	public void setDecorator(IDecorator decorator) {
		setImplementor(decorator);
	}

	/**
	 * Config view handed to the decorator at start. It forwards id, init parameters, container and
	 * evaluator to the enclosing decorator.
	 */
	class DecoratorConfig implements IDecoratorConfig, IStringEvaluatorSupport {

		@Override
		public String getId() {
			return ServiceContainerDecorator.this.getId();
		}

		@Override
		public String getInitParameter(String name) {
			return ServiceContainerDecorator.this.getInitParameter(name);
		}

		@Override
		public String[] getInitParameterNames() {
			return ServiceContainerDecorator.this.getInitParameterNames();
		}

		@Override
		public IServiceContainer getServiceContainer() {
			return ServiceContainerDecorator.this
					.getServiceContainerContainer().getServiceContainer();
		}

		@Override
		public IStringEvaluator getStringEvaluator() {
			return ServiceContainerDecorator.this.getStringEvaluator();
		}
	}

}
