/*
 * Base for validation context decorators that keeps attributes in its own AttributeMap. The three
 * accessors are final and delegate directly, so subclasses cannot change how attributes are
 * stored.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.attribute.AttributeMap;

abstract public class CommonValidationContextDecorator implements
		IValidationContextDecorator {

	private final AttributeMap attributes = new AttributeMap();

	protected CommonValidationContextDecorator() {
		super();
	}

	@Override
	final public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	final public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	final public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}
}
