/*
 * A minimal service context rooted at path "/" with no init parameters. It holds its own
 * AttributeMap, separate from the container's map, and hands out either the container given at
 * construction or, by default, a new NoopServiceContainer.
 */
package de.obvara.service.functor;

import de.obvara.service.api.IServiceContainer;
import de.obvara.service.api.IServiceContext;
import de.obvara.tools.attribute.AttributeMap;

public class NoopServiceContext implements IServiceContext {

	private IServiceContainer serviceContainer;

	private AttributeMap attributes = new AttributeMap();

	public NoopServiceContext() {
		this(new NoopServiceContainer());
	}

	public NoopServiceContext(IServiceContainer serviceContainer) {
		this.serviceContainer = serviceContainer;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public String getId() {
		return getClass().getName();
	}

	@Override
	public String getInitParameter(String name) {
		return null;
	}

	@Override
	public String[] getInitParameterNames() {
		return new String[0];
	}

	@Override
	public String getPath() {
		// Fixed root path, whatever the container or attributes.
		return "/";
	}

	@Override
	public IServiceContainer getServiceContainer() {
		// This is null if null was passed to the second constructor.
		return serviceContainer;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}
}
