package com.rentatix.claptz.common.widget.common;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Helpers for actions started from contributed widgets, reading the attributes that the visibility
 * conditions also read.
 */
public class WidgetContributionTools {
	/**
	 * An attribute holding the context reference
	 */
	public static final String ARG_CONTEXT = "context";

	/**
	 * An attribute holding the target reference
	 */
	public static final String ARG_TARGET = "target";

	/**
	 * Get the "context" reference for a widget contribution call
	 * 
	 * @param args
	 *            The args from an active menu or button
	 * 
	 * @return The context reference
	 */
	public static Object getContext(IFunctorCall args) {
		// The call's receiver must implement IAttributeSupport, or a ClassCastException follows;
		// the value is null when the attribute is not set.
		return ((IAttributeSupport) args.getReceiver()).getAttribute(ARG_CONTEXT);
	}

	/**
	 * Get the "target" reference for a widget contribution call
	 * 
	 * @param args
	 *            The args from an active menu or button
	 * 
	 * @return The target reference
	 */
	public static Object getTarget(IFunctorCall args) {
		return ((IAttributeSupport) args.getReceiver()).getAttribute(ARG_TARGET);
	}

}
