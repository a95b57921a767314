package de.obvara.widget.common;

import de.obvara.tools.action.IAction;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.ui.selection.ISelection;
import de.obvara.tools.ui.selection.SelectionTools;
import de.obvara.widget.model.IWidgetDefinition;

/**
 * A base implementation of a widget definition visitor that populates the
 * toolbar, shortcut and popup contribution groups from an action centric view.
 * <p>
 * Derivations of this class should declare their contributions in
 * {@link #declareWidgetDefinitionsToolbar(WidgetDefinitionBuilder)},
 * {@link #declareWidgetDefinitionsShortcuts(WidgetDefinitionBuilder)} and
 * {@link #declareWidgetDefinitionsPopup(WidgetDefinitionBuilder)}. The actions
 * used there are looked up in an inner {@link #actionRegistry}, which is
 * filled in {@link #declareActions(IActionRegistry)}.
 * <p>
 * Each set of contributions is placed in a condition group whose visibility
 * is decided by {@link #supports(Object, Object)}.
 */
public abstract class CommonWidgetDefinitionDeclarator extends
		CommonWidgetDefinitionVisitor {
	/**
	 * Builds a handler that is true when the receiver's "context" attribute is an instance of
	 * clazz; a null clazz accepts any context. The receiver must implement IAttributeSupport.
	 */
	protected static IMethodHandler isContext(
			final Class clazz) {
		return new IMethodHandler() {
			@Override
			public Object invoke(Object receiver, IArgs args)
					throws MethodException {
				Object context = ((IAttributeSupport) receiver)
						.getAttribute("context");
				if (clazz == null) {
					return true;
				}
				return clazz.isInstance(context);
			}
		};
	}

	/**
	 * Builds a handler that tests the "target" selection: its size must lie in [min, max], with
	 * max == -1 meaning no upper bound. For example min 1, max -1 accepts one or more selected
	 * elements of type clazz.
	 */
	protected static IMethodHandler isSelection(
			final Class clazz, final int min,
			final int max) {
		return new IMethodHandler() {
			@Override
			public Object invoke(Object receiver, IArgs args)
					throws MethodException {
				Object target = ((IAttributeSupport) receiver)
						.getAttribute("target");
				if (!(target instanceof ISelection)) {
					return false;
				}
				ISelection selection = (ISelection) target;
				// max == -1 means no upper limit
				if ((selection.getSize() < min)
						|| ((selection.getSize() > max) && (max != -1))) {
					return false;
				}
				// An empty selection that passes the size bounds (min 0) is accepted without a
				// type check.
				if (selection.getSize() == 0) {
					return true;
				}
				return SelectionTools.hasType(selection, clazz);
			}
		};
	}

	private IActionRegistry actionRegistry;

	/**
	 * A single shared handler is used as the "visible" value of every condition group, so
	 * visibility is evaluated per receiver and delegated to supports(context, target).
	 */
	private IMethodHandler supports = new IMethodHandler() {
		@Override
		public Object invoke(Object receiver, IArgs args)
				throws MethodException {
			Object context = ((IAttributeSupport) receiver)
					.getAttribute("context");
			Object target = ((IAttributeSupport) receiver)
					.getAttribute("target");
			return supports(context, target);
		}
	};

	protected CommonWidgetDefinitionDeclarator() {
		super();
	}

	@Override
	protected void basicVisitBefore(IWidgetDefinition definition) {
		// Each of the three contribution points gets its own condition group; select, startGroup
		// and endGroup must stay paired in this order so declarations land inside the matching
		// group.
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(
				getActionRegistry(), definition);
		builder.select(CWidget.CONTRIBUTIONS_TOOLBAR);
		builder.startGroup(null, null, "condition")
				.setValue("visible", supports);
		declareWidgetDefinitionsToolbar(builder);
		builder.endGroup();
		builder.select(CWidget.CONTRIBUTIONS_SHORTCUTS);
		builder.startGroup(null, null, "condition")
				.setValue("visible", supports);
		declareWidgetDefinitionsShortcuts(builder);
		builder.endGroup();
		builder.select(CWidget.CONTRIBUTIONS_POPUP);
		builder.startGroup(null, null, "condition")
				.setValue("visible", supports);
		declareWidgetDefinitionsPopup(builder);
		builder.endGroup();
	}

	/**
	 * Only the root definition is populated; descending would add the contributions again under
	 * every child.
	 */
	@Override
	protected void basicVisitChildren(IWidgetDefinition definition) {
		// don't follow children here
	}

	/**
	 * Slot for an overriding subclass. Easy way to fill in the actions of the
	 * declarator.
	 * 
	 * @param registry
	 */
	protected void declareActions(IActionRegistry registry) {
	}

	/**
	 * 
	 * @param builder
	 */
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {

	}

	/**
	 * 
	 * @param builder
	 */
	protected void declareWidgetDefinitionsShortcuts(
			WidgetDefinitionBuilder builder) {

	}

	/**
	 * 
	 * @param builder
	 */
	protected void declareWidgetDefinitionsToolbar(WidgetDefinitionBuilder builder) {
	}

	/**
	 * Get and lazy init the action registry.
	 * 
	 */
	protected IActionRegistry getActionRegistry() {
		// Lazy, so declareActions runs on first use, after subclass construction, and only once
		// per instance.
		if (actionRegistry == null) {
			actionRegistry = new StandardActionRegistry();
			declareActions(actionRegistry);
		}
		return actionRegistry;
	}

	protected IAction lookupAction(String id) {
		return getActionRegistry().lookupAction(id);
	}

	/**
	 * the global filter function. Subclasses may override this function to
	 * declare whether the contributions are supported in the specific context.
	 * 
	 * @param context
	 *            The context of the execution (the overall focus of the
	 *            application/target).
	 * @param target
	 *            The target of the execution.
	 * @return A boolean value used as the visibility of the condition groups
	 *         holding the declared contributions.
	 */
	protected boolean supports(Object context, Object target) {
		return true;
	}
}
