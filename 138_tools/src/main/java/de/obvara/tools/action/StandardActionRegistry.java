package de.obvara.tools.action;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link IActionRegistry} in memory. Actions without id are kept too, but cannot be looked
 * up.
 */
public class StandardActionRegistry implements IActionRegistry {

	private final List<IAction> anonymous = new ArrayList<>();

	/**
	 * Keyed by id in registration order; registering an id again replaces the action but keeps the
	 * position of the first registration.
	 */
	private final Map<String, IAction> actions = new LinkedHashMap<>();

	public StandardActionRegistry() {
		super();
	}

	@Override
	public synchronized IAction[] getActions() {
		// Actions with an id come first, then the anonymous ones, so registration order holds only
		// within each group.
		List<IAction> result = new ArrayList<>(actions.values());
		result.addAll(anonymous);
		return result.toArray(new IAction[result.size()]);
	}

	@Override
	public synchronized IAction lookupAction(String id) {
		if (id == null) {
			return null;
		}
		return actions.get(id);
	}

	@Override
	public synchronized void registerAction(IAction action) {
		if (action == null) {
			return;
		}
		String id = action.getId();
		if (id == null) {
			if (!anonymous.contains(action)) {
				anonymous.add(action);
			}
			return;
		}
		actions.put(id, action);
	}

	@Override
	public synchronized void unregisterAction(IAction action) {
		if (action == null) {
			return;
		}
		anonymous.remove(action);
		// Removed by identity under whatever key it is stored, so an action whose id changed after
		// registering is still found.
		actions.values().removeIf(registered -> registered == action);
	}
}
