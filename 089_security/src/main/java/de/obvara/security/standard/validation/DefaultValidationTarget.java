/*
 * Wraps any object as a validation target and returns it unchanged from getImpl.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationTarget;

public class DefaultValidationTarget implements IValidationTarget {

	private Object impl;

	public DefaultValidationTarget(Object impl) {
		super();
		this.impl = impl;
	}

	@Override
	public Object getImpl() {
		return impl;
	}
}
