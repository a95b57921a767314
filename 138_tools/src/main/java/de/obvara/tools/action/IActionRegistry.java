package de.obvara.tools.action;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * A set of actions by id.
 */
@ServiceImplementation(StandardActionRegistry.class)
public interface IActionRegistry {

	/**
	 * All registered actions, in the order of registration.
	 */
	public IAction[] getActions();

	/**
	 * The action registered with <code>id</code>, null if none.
	 */
	public IAction lookupAction(String id);

	/**
	 * Registers <code>action</code> under its id; it replaces an action of the same id.
	 */
	public void registerAction(IAction action);

	/**
	 * Removes <code>action</code>.
	 */
	public void unregisterAction(IAction action);
}
