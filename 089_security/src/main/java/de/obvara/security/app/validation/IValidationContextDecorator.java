/*
 * Turns a base validation context plus arguments into the context to use; decorators also carry
 * attributes.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;

public interface IValidationContextDecorator extends IAttributeSupport {
	IValidationContext decorate(IValidationContext baseContext, IArgs args);
}
