/*
 * Holds the arguments and a key/value attribute store for a validation context, leaving the rest
 * of IValidationContext to subclasses. Arguments are created empty on the first getArgs call
 * unless setArgs installed them first. Each attribute call passes straight to an AttributeMap
 * owned by this instance.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Base implementation of {@link IValidationContext}
 * 
 */
public abstract class CommonValidationContext implements IValidationContext,
		IAttributeSupport {

	private IArgs args;

	private AttributeMap attributes = new AttributeMap();

	protected CommonValidationContext() {
		// nothing
	}

	/**
	 * After setArgs(null), the next call creates fresh empty arguments again.
	 */
	public IArgs getArgs() {
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	public Object getAttribute(final Object key) {
		return attributes.getAttribute(key);
	}

	public Object removeAttribute(final Object key) {
		return attributes.removeAttribute(key);
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public Object setAttribute(final Object key, final Object value) {
		return attributes.setAttribute(key, value);
	}

}
