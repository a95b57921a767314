/*
 * Reads and stores the validation context attached to an arbitrary object, either through
 * IValidationContextSupport or as a named attribute, with a fallback to the thread's or the
 * default context when none is attached.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextSupport;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A collection of usefull static methods for {@link IValidationContext}.
 * 
 */
public class ValidationContextTools {

	private static final Attribute ATTR_CONTEXT = new Attribute("validationContext");

	/**
	 * The dedicated interface is checked first; the attribute is read only for objects lacking it.
	 * Anything else, including null, yields null.
	 */
	public static IValidationContext basicGetContext(Object object) {
		if (object instanceof IValidationContextSupport) {
			return ((IValidationContextSupport) object).getValidationContext();
		} else if (object instanceof IAttributeSupport) {
			return (IValidationContext) ((IAttributeSupport) object).getAttribute(ATTR_CONTEXT);
		}
		return null;
	}

	/**
	 * Never null as long as ValidationContext.get returns a context.
	 */
	public static IValidationContext getContext(Object object) {
		IValidationContext context = basicGetContext(object);
		if (context == null) {
			context = ValidationContext.get();
		}
		return context;
	}

	/**
	 * Unlike reading, both mechanisms are written when an object supports both, so either path
	 * later finds the same context.
	 */
	public static void setContext(Object object, IValidationContext context) {
		if (object instanceof IValidationContextSupport) {
			((IValidationContextSupport) object).setValidationContext(context);
		}
		if (object instanceof IAttributeSupport) {
			((IAttributeSupport) object).setAttribute(ATTR_CONTEXT, context);
		}
	}
}
