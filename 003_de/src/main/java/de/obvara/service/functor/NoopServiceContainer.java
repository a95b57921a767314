/*
 * A service container with no init parameters that keeps attributes in its own AttributeMap; get,
 * set and remove all go straight to that map, so values live only as long as this instance.
 */
package de.obvara.service.functor;

import de.obvara.service.api.IServiceContainer;
import de.obvara.tools.attribute.AttributeMap;

public class NoopServiceContainer implements IServiceContainer {

	private AttributeMap attributes = new AttributeMap();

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
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}
}
