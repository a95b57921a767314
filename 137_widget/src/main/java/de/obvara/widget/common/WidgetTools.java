/*
 * Static helpers for widget items. build creates an item through the factory registered in
 * WidgetItemOutlet for the definition's type. defineCallbacks turns argument bindings into
 * ActionSpec callbacks, and the getters read the context and target attributes from a functor
 * call's receiver.
 */
package de.obvara.widget.common;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.ICallbackSupport;
import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.IWidgetItem;
import de.obvara.widget.model.IWidgetItemFactory;
import de.obvara.widget.model.IWidgetItemVisitor;
import de.obvara.widget.model.WidgetItem;
import de.obvara.widget.model.WidgetItemOutlet;

public class WidgetTools {

	public static final String ARG_CONTEXT = "context";

	public static final String ARG_TARGET = "target";

	public static IWidgetItem build(final IWidgetItem parentItem, final Object parentImpl,
			final IWidgetDefinition definition, final IWidgetItemVisitor customizer) {
		// Returns null both for a null definition and for a type with no registered factory, so
		// callers must check the result.
		if (definition == null) {
			return null;
		}
		final String type = definition.getType();
		final IWidgetItemFactory factory = WidgetItemOutlet.get().lookupWidgetItemFactory(type);
		if (factory == null) {
			return null;
		}
		return factory.createWidgetItem(parentItem, parentImpl, definition, customizer);
	}

	public static IWidgetItem createContainer() {
		return new WidgetItem(null, null, null);
	}

	public static void defineCallbacks(final ICallbackSupport target, final IArgs definition) {
		for (final IArgs.IBinding binding : definition) {
			final String propertyName = binding.getName();
			final Object propertyValue = binding.getValue();
			// For example, 'on-click' registers callback 'click' from ActionSpec.build of its
			// value; a bare 'on-' is skipped by the length check.
			if (propertyName.startsWith("on-") && propertyName.length() > 3) {
				final String callbackName = propertyName.substring(3);
				final ActionSpec actionSpec = ActionSpec.build(propertyValue);
				target.setCallback(callbackName, actionSpec);
			}
		}
		// single entrypoint to define more callbacks
		final IArgs callbacks = ArgTools.getArgs(definition, "callbacks", null);
		if (callbacks != null) {
			for (final IArgs.IBinding binding : callbacks) {
				final String callbackName = binding.getName();
				final Object propertyValue = binding.getValue();
				final ActionSpec actionSpec = ActionSpec.build(propertyValue);
				target.setCallback(callbackName, actionSpec);
			}
		}
	}

	public static Object getContext(IFunctorCall call) {
		// The receiver must implement IAttributeSupport; otherwise the cast throws a
		// ClassCastException.
		final IAttributeSupport receiver = (IAttributeSupport) call.getReceiver();
		return receiver.getAttribute(ARG_CONTEXT);
	}

	public static Object getTarget(IFunctorCall call) {
		final IAttributeSupport receiver = (IAttributeSupport) call.getReceiver();
		return receiver.getAttribute(ARG_TARGET);
	}

	private WidgetTools() {
	}
}
