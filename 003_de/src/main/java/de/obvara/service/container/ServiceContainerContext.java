/*
 * Holds a path-scoped group of services inside a container, with its own attributes, a session
 * registry and a default session expiration. Starting brings up the session registry, then
 * decorators, then each service in registration order; stopping runs the reverse sequence.
 * Services are found by id through a linear scan. Attribute writes and service additions or
 * removals fire change notifications. An inner ServiceContext exposes this state through the
 * public service API, and a resolver offers its values to expressions under the "context" key.
 */
package de.obvara.service.container;

import de.obvara.service.api.IServiceContainer;
import de.obvara.service.api.IServiceContext;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.IStringEvaluatorSupport;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.url.URLTools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServiceContainerContext extends ServiceContainerPart implements
		IServiceContainerContext {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final AttributeMap attributes = new AttributeMap();

	private String path = "/";

	private final ServiceSessionRegistry sessionRegistry = new ServiceSessionRegistry();

	private final IServiceContext serviceContext = new ServiceContext();

	/**
	 * Registered services in insertion order, which is also the order they are started and stopped
	 * in.
	 */
	private List<IServiceContainerService> services = new ArrayList<IServiceContainerService>();

	/**
	 * Default predicate for sessions created without their own expiration; sessions receive a copy
	 * of it, not this instance.
	 */
	private ExpirationPredicate sessionExpiration = new ExpireTimeout(
			5 * 60 * 1000);

	/**
	 * Null means the container's setting applies; see isBindToProtocolSession.
	 */
	private Boolean localBindToProtocolSession = null;

	protected ServiceContainerContext(CommonServiceContainer container) {
		super(container);
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		getServiceContainerSessionRegistry().start();
		startDecorators();
		for (IServiceContainerService part : services) {
			part.start();
		}
	}

	@Override
	protected void basicStop() throws Exception {
		// Reverse of start: services stop before decorators and the session registry.
		for (IServiceContainerService part : services) {
			part.stop();
		}
		stopDecorators();
		getServiceContainerSessionRegistry().stop();
		super.basicStop();
	}

	/**
	 * Rejects null, a duplicate id, or a path where either one is a plain string prefix of the
	 * other. For example, "/a" collides with both "/a/b" and "/ab".
	 */
	public void checkRegisterServiceContainerService(
			IServiceContainerService service) {
		if (service == null) {
			throw new ServiceContainerException(
					Msg.getString("ServiceContainerContext.ErrServiceNotNull")); //$NON-NLS-1$
		}
		for (IServiceContainerService current : services) {
			if (current.getId().equals(service.getId())) {
				throw new ServiceContainerException(
						Msg.getString(
								"ServiceContainerContext.ErrServiceCollisionId", service.getId())); //$NON-NLS-1$
			}
			if (current.getPath().startsWith(service.getPath())
					|| service.getPath().startsWith(current.getPath())) {
				throw new ServiceContainerException(
						Msg.getString(
								"ServiceContainerContext.ErrServiceCollisionPath", service.getPath())); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// A missing path attribute keeps the current path.
		setPath(element.attributeValue("path", getPath()));
	}

	@Override
	protected MapResolver createExpressionEvaluator() {
		// Expressions reach this context's variables under the "context" key.
		MapResolver resolver = new MapResolver(true);
		resolver.put("context", getStringEvaluator());
		return resolver;
	}

	@Override
	public IServiceContainerDecorator createServiceContainerDecorator() {
		ServiceContainerDecorator decorator = new ServiceContainerDecorator(
				this);
		decorator.setId(createServiceContainerDecoratorId());
		return decorator;
	}

	@Override
	public IServiceContainerService createServiceContainerService() {
		ServiceContainerService service = new ServiceContainerService(this);
		service.setId(createServiceContainerServiceId());
		return service;
	}

	/**
	 * Starts from the localized label and appends 2, 3 and so on until the id is free. If the
	 * label is L and both L and "L 2" are taken, the result is "L 3".
	 */
	protected String createServiceContainerServiceId() {
		String newId = Msg.getString("ServiceContainerContext.newService.label");
		int index = 2;
		while (isServiceContainerServiceIdUsed(newId)) {
			newId = Msg.getString("ServiceContainerContext.newService.label")
					+ " " + index++;
		}
		return newId;
	}

	@Override
	public IServiceContainerSession createServiceContainerSession(
			String sessionId, IArgs expiration) throws ObjectCreationException {
		// A null id is replaced by a random UUID string.
		if (sessionId == null) {
			sessionId = createSessionId();
		}
		ServiceSession session = new ServiceSession(
				getServiceContainerSessionRegistry(), sessionId);
		ExpirationPredicate expirationPredicate = ExpirationPredicate.create(
				expiration, null);
		// Explicit expiration arguments win; when they yield no predicate, the session gets a copy
		// of the context default.
		if (expirationPredicate != null) {
			session.setExpiration(expirationPredicate);
		} else {
			session.setExpiration(getSessionExpiration().copy());
		}
		// The session is registered before it is returned, so it can be looked up right away.
		getServiceContainerSessionRegistry().registerSession(session);
		return session;
	}

	protected String createSessionId() {
		return UUID.randomUUID().toString();
	}

	@Override
	public final Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public Boolean getLocalBindToProtocolSession() {
		return localBindToProtocolSession;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public IServiceContainerService[] getServiceContainerServices() {
		return services.toArray(new IServiceContainerService[services.size()]);
	}

	@Override
	public ServiceSessionRegistry getServiceContainerSessionRegistry() {
		return sessionRegistry;
	}

	@Override
	public IServiceContext getServiceContext() {
		return serviceContext;
	}

	@Override
	public ExpirationPredicate getSessionExpiration() {
		return sessionExpiration;
	}

	@Override
	public IStringEvaluator getStringEvaluator() {
		return new ServiceContainerContextResolver(this);
	}

	/**
	 * The local flag wins when set; otherwise the container's setting applies.
	 */
	protected boolean isBindToProtocolSession() {
		if (getLocalBindToProtocolSession() != null) {
			return getLocalBindToProtocolSession();
		} else {
			return basicGetServiceContainerContainer()
					.isBindToProtocolSession();
		}
	}

	protected boolean isServiceContainerServiceIdUsed(String id) {
		for (IServiceContainerService service : services) {
			if (service.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IServiceContainerService lookupServiceContainerService(String id) {
		// Linear scan by id; returns null when no service matches.
		for (IServiceContainerService current : services) {
			if (current.getId().equals(id)) {
				return current;
			}
		}
		return null;
	}

	@Override
	public void registerServiceContainerService(
			IServiceContainerService service) {
		// Registering the same instance again is ignored and fires no notification.
		if (services.contains(service)) {
			return;
		}
		services.add(service);
		// Old and new values are null, so listeners learn only that the service set changed.
		triggerChanged(ATTR_SERVICES, null, null);
	}

	@Override
	public final Object removeAttribute(Object key) {
		// A change from the old value to null fires even when the key was absent.
		Object oldValue = attributes.removeAttribute(key);
		triggerChanged(key, oldValue, null);
		return oldValue;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// Written as a "context" element that names its container id and path.
		element.setName("context");
		element.setAttributeValue("container", getServiceContainerContainer()
				.getId());
		element.setAttributeValue("path", getPath());
	}

	@Override
	public final Object setAttribute(Object key, Object value) {
		Object oldValue = attributes.setAttribute(key, value);
		triggerChanged(key, oldValue, value);
		return oldValue;
	}

	public void setLocalBindToProtocolSession(
			Boolean localBindToProtocolSession) {
		this.localBindToProtocolSession = localBindToProtocolSession;
	}

	public void setPath(String path) {
		this.path = URLTools.withLeadingSeparator(URLTools
				.withoutTrailingSeparator(path));
	}

	@Override
	public void setSessionExpiration(ExpirationPredicate sessionExpiration) {
		this.sessionExpiration = sessionExpiration;
	}

	@Override
	public void unregisterServiceContainerService(
			IServiceContainerService service) {
		// Fires the change notification even when the service was not registered.
		services.remove(service);
		triggerChanged(ATTR_SERVICES, null, null);
	}

	/**
	 * Adapter that exposes this context through the public service API. It forwards attributes,
	 * id, path, init parameters and the evaluator to the enclosing instance, so attribute writes
	 * through it also fire the enclosing change notifications.
	 */
	class ServiceContext implements IServiceContext, IStringEvaluatorSupport {

		@Override
		public final Object getAttribute(Object key) {
			return ServiceContainerContext.this.getAttribute(key);
		}

		/**
		 * Read through the container's public IServiceContainer view.
		 */
		public String getContainerId() {
			return getServiceContainer().getId();
		}

		@Override
		public String getId() {
			return ServiceContainerContext.this.getId();
		}

		@Override
		public String getInitParameter(String name) {
			return ServiceContainerContext.this.getInitParameter(name);
		}

		@Override
		public String[] getInitParameterNames() {
			return ServiceContainerContext.this.getInitParameterNames();
		}

		@Override
		public String getPath() {
			return ServiceContainerContext.this.getPath();
		}

		@Override
		public IServiceContainer getServiceContainer() {
			return ServiceContainerContext.this.getServiceContainerContainer()
					.getServiceContainer();
		}

		@Override
		public IStringEvaluator getStringEvaluator() {
			return ServiceContainerContext.this.getStringEvaluator();
		}

		@Override
		public final Object removeAttribute(Object key) {
			return ServiceContainerContext.this.removeAttribute(key);
		}

		@Override
		public final Object setAttribute(Object key, Object value) {
			return ServiceContainerContext.this.setAttribute(key, value);
		}
	}

}
