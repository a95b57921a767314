package de.obvara.widget.common;

import de.obvara.tools.action.IAction;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.IWidgetDefinitionContainer;
import de.obvara.widget.model.WidgetDefinition;

/**
 * Builds a tree of widget definitions by keeping a cursor, currentParent, that new triggers,
 * shortcuts and groups are attached to.
 */
public class WidgetDefinitionBuilder {

	private final IActionRegistry actionRegistry;

	private final IWidgetDefinitionContainer root;

	private IWidgetDefinition currentParent;

	public WidgetDefinitionBuilder(IActionRegistry actionRegistry, IWidgetDefinitionContainer root) {
		super();
		this.actionRegistry = actionRegistry;
		this.root = root;
		// The cursor starts unset, so select or startGroup must run first or getCurrentParent
		// hands null to the created definitions.
		this.currentParent = null;
	}

	public WidgetDefinition createDynamic(Object value) {
		// The value is stored under "children" on a definition of type "dynamic" with no id.
		WidgetDefinition widgetDefinition = new WidgetDefinition(getCurrentParent(), null, "dynamic");
		widgetDefinition.setValue("children", value);
		return widgetDefinition;
	}

	/**
	 * Create a shortcut for <code>id</code> in the current composite.
	 *
	 * @param id
	 * @param shortcut
	 * @return The created widget definition
	 */
	public WidgetDefinition createShortcut(String id, String shortcut) {
		// An id unknown to the registry yields null instead of a definition, so callers must check
		// the result.
		IAction action = actionRegistry.lookupAction(id);
		if (action == null) {
			return null;
		}
		WidgetDefinition widgetDefinition = WidgetDefinition.create(getCurrentParent(), action);
		widgetDefinition.setValue("shortcut", shortcut);
		return widgetDefinition;
	}

	/**
	 * Create a trigger for <code>id</code> in the current composite.
	 *
	 * @param id
	 * @return The created widget definition
	 */
	public WidgetDefinition createTrigger(String id) {
		IAction action = actionRegistry.lookupAction(id);
		if (action == null) {
			return null;
		}
		return WidgetDefinition.create(getCurrentParent(), action);
	}

	/**
	 * Moves the cursor one level up; calling it with no open group dereferences a null
	 * currentParent and throws.
	 */
	public IWidgetDefinitionContainer endGroup() {
		currentParent = currentParent.getParent();
		return getCurrentParent();
	}

	protected IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	public IWidgetDefinition getCurrentParent() {
		return currentParent;
	}

	public IWidgetDefinitionContainer getRoot() {
		return root;
	}

	/**
	 * Bind the <code>currentParent</code> to the result of evaluating
	 * <code>path</code> leaving the context relative to a widget.
	 *
	 * @param path
	 *            The path to evaluate
	 */
	public IWidgetDefinition select(String path) {
		// Replaces the cursor outright, so any groups opened before are left without their
		// matching endGroup; an unknown path leaves the cursor null.
		currentParent = root.getWidgetDefinition(path);
		return getCurrentParent();
	}

	/**
	 * Start a new subcomposite in the current context.
	 *
	 * @param id
	 * @param style
	 *            Style information to add as additional style
	 *
	 * @return The created widget definition
	 */
	public WidgetDefinition startGroup(String id, String style) {
		return startGroup(id, style, null);
	}

	/**
	 * Start a new subcomposite in the current context.
	 *
	 * @param id
	 * @param style
	 *            Style information to add as additional style
	 * @param type
	 * @return The created widget definition
	 */
	public WidgetDefinition startGroup(String id, String style, String type) {
		// An existing child with the same id is reused as is, so style and type apply only when
		// the group is newly created.
		WidgetDefinition newParent = null;
		if (id != null) {
			// try to find an existing group to add actions to
			newParent = (WidgetDefinition) getCurrentParent().getWidgetDefinition(id);
		}
		if (newParent == null) {
			newParent = new WidgetDefinition(getCurrentParent(), id);
			newParent.setComposite(true);
			newParent.setType(type);
			if (style != null) {
				newParent.addStyle(style);
			}
		}
		currentParent = newParent;
		return newParent;
	}

}
