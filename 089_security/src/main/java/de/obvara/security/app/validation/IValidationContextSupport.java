/*
 * Lets an object hold a validation context that callers can read and replace.
 */
package de.obvara.security.app.validation;

public interface IValidationContextSupport {
	IValidationContext getValidationContext();

	void setValidationContext(IValidationContext validationContext);
}
