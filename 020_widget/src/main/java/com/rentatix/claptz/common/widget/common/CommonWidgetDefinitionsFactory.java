package com.rentatix.claptz.common.widget.common;

import com.rentatix.claptz.common.widget.IWidgetDefinitionContainer;
import com.rentatix.claptz.common.widget.IWidgetDefinitionsFactory;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;

import de.obvara.tools.action.IAction;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;

public abstract class CommonWidgetDefinitionsFactory implements IWidgetDefinitionsFactory {

	private IActionRegistry actionRegistry;

	/**
	 * Shared visibility condition; reads the context and target attributes from the receiver and
	 * passes them to supports, so subclasses filter all their contributions in one place. The
	 * receiver must implement IAttributeSupport or the cast fails.
	 */
	private IMethodHandler supports = new IMethodHandler() {

		@Override
		public Object invoke(Object receiver, IArgs args) throws MethodException {
			Object context = ((IAttributeSupport) receiver).getAttribute(WidgetContributionTools.ARG_CONTEXT);
			Object target = ((IAttributeSupport) receiver).getAttribute(WidgetContributionTools.ARG_TARGET);
			return supports(context, target);
		}
	};

	/**
	 * Generate a handler for checking if the context is a kind of clazz
	 * 
	 * @param clazz
	 *            The class to check against
	 * 
	 * @return The handler
	 */
	protected static IMethodHandler isContext(final Class clazz) {
		// A null clazz matches every context, including a null context. Otherwise a null context
		// never matches, since isInstance returns false for null.
		return new IMethodHandler() {
			@Override
			public Object invoke(Object receiver, IArgs args) throws MethodException {
				Object context = ((IAttributeSupport) receiver).getAttribute(WidgetContributionTools.ARG_CONTEXT);
				if (clazz == null) {
					return true;
				}
				return clazz.isInstance(context);
			}
		};
	}

	protected CommonWidgetDefinitionsFactory() {
	}

	@Override
	final public void createWidgetDefinitions(IWidgetDefinitionContainer factory) {
		// Requesting the registry here runs declareActions once, before any declare method looks
		// actions up by name.
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(getActionRegistry(), factory);
		builder.select(CWidget.CONTRIBUTIONS_TOOLBAR);
		// Each group wraps one subclass hook in the shared condition, so every entry it declares
		// is hidden whenever supports returns false. Each startGroup needs its endGroup before the
		// next select.
		builder.startGroup(null, null, "condition").setValue("visible", supports);
		declareWidgetDefinitionsToolbar(builder);
		builder.endGroup();

		builder.select(CWidget.CONTRIBUTIONS_SHORTCUTS);
		builder.startGroup(null, null, "condition").setValue("visible", supports);
		declareWidgetDefinitionsShortcuts(builder);
		builder.endGroup();

		builder.select(CWidget.CONTRIBUTIONS_POPUP);
		builder.startGroup(null, null, "condition").setValue("visible", supports);
		declareWidgetDefinitionsPopup(builder);
		builder.endGroup();
	}

	/**
	 * Declare the actions used in the widget models. These actions are
	 * associated with the widget model by name.
	 * 
	 * @param registry
	 *            The registry to declare the actions in
	 */

	protected void declareActions(IActionRegistry registry) {
		// default nothing to do
	}

	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		// default nothing to do
	}

	protected void declareWidgetDefinitionsShortcuts(WidgetDefinitionBuilder builder) {
		// default nothing to do
	}

	protected void declareWidgetDefinitionsToolbar(WidgetDefinitionBuilder builder) {
		// default nothing to do
	}

	protected IActionRegistry getActionRegistry() {
		// Lazy, and runs declareActions only on first access; not synchronized, so concurrent
		// first calls may build two registries.
		if (actionRegistry == null) {
			actionRegistry = new StandardActionRegistry();
			declareActions(actionRegistry);
		}
		return actionRegistry;
	}

	protected IAction lookupAction(String name) {
		return getActionRegistry().lookupAction(name);
	}

	/**
	 * This method checks statically if a context / target pair is enabled
	 * 
	 * @param context
	 *            The context
	 * @param target
	 *            The selected context item
	 * 
	 * @return True if the factory is applicable in the given context
	 */
	protected boolean supports(Object context, Object target) {
		// Default accepts every context and target; override to restrict all contributions of this
		// factory at once.
		return true;

	}
}
