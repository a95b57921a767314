package com.rentatix.claptz.common.widget;

import de.obvara.tools.action.IAction;
import de.obvara.tools.action.IActionRegistry;

/**
 * Builds a tree of widget definitions for the actions of a registry. New triggers, shortcuts and
 * groups go into the current parent, which starts at the root, moves into a group with
 * {@link #startGroup(String, String)} and back out with {@link #endGroup()}.
 */
public class WidgetDefinitionBuilder {

	private final IActionRegistry actionRegistry;

	private IWidgetDefinitionContainer currentParent;

	private final IWidgetDefinitionContainer root;

	public WidgetDefinitionBuilder(IActionRegistry actionRegistry, IWidgetDefinitionContainer root) {
		super();
		this.actionRegistry = actionRegistry;
		this.root = root;
		this.currentParent = root;
	}

	/**
	 * A shortcut <code>shortcut</code> (for example "Ctrl+C") for the action <code>id</code> in
	 * the current parent; null if the registry has no such action.
	 */
	public WidgetDefinition createShortcut(String id, String shortcut) {
		IAction action = actionRegistry.lookupAction(id);
		if (action == null) {
			return null;
		}
		// A shortcut is a full action definition with an extra "shortcut" value; a null shortcut
		// stores nothing, since setValue removes on null.
		WidgetDefinition widgetDefinition = WidgetDefinition.create(getCurrentParent(), action);
		widgetDefinition.setValue("shortcut", shortcut); //$NON-NLS-1$
		return widgetDefinition;
	}

	/**
	 * A trigger (menu item, tool item, ...) for the action <code>id</code> in the current parent;
	 * null if the registry has no such action.
	 */
	public WidgetDefinition createTrigger(String id) {
		IAction action = actionRegistry.lookupAction(id);
		if (action == null) {
			return null;
		}
		return WidgetDefinition.create(getCurrentParent(), action);
	}

	/**
	 * Moves the current parent one level up and returns it.
	 */
	public IWidgetDefinitionContainer endGroup() {
		// Goes to the parent of the current parent, not to where the group was started; after
		// select() this is the parent of the selected definition.
		currentParent = currentParent.getParent();
		return currentParent;
	}

	protected IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	public IWidgetDefinitionContainer getCurrentParent() {
		return currentParent;
	}

	public IWidgetDefinitionContainer getRoot() {
		return root;
	}

	/**
	 * Makes the definition at <code>path</code> in the root the current parent (null if there is
	 * none) and returns it.
	 */
	public IWidgetDefinition select(String path) {
		IWidgetDefinition selected = root.getWidgetDefinition(path);
		// After a path that is not found, the current parent is null, and definitions made next
		// have no parent and become roots.
		currentParent = selected;
		return selected;
	}

	/**
	 * Starts a group <code>id</code> with the additional style <code>style</code> in the current
	 * parent and makes it the current parent.
	 */
	public WidgetDefinition startGroup(String id, String style) {
		return startGroup(id, style, null);
	}

	/**
	 * Starts a group <code>id</code> of <code>type</code> with the additional style
	 * <code>style</code> in the current parent and makes it the current parent. An existing group
	 * with the same id is reused as it is.
	 */
	public WidgetDefinition startGroup(String id, String style, String type) {
		WidgetDefinition group = null;
		if (id != null) {
			// The id is looked up as a path in the current parent (at the root also as a register
			// name); a group found this way keeps its own style and type, and the arguments are
			// not applied.
			group = (WidgetDefinition) getCurrentParent().getWidgetDefinition(id);
		}
		if (group == null) {
			group = new WidgetDefinition(getCurrentParent(), id);
			group.setComposite(true);
			group.setType(type);
			group.addStyle(style);
		}
		currentParent = group;
		return group;
	}
}
