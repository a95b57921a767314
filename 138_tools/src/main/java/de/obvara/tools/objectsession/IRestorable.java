package de.obvara.tools.objectsession;

/**
 * An object whose state an {@link ObjectSession} can record and restore.
 */
public interface IRestorable {

	/**
	 * Set the state of this object to <code>state</code> (as given by {@link #saveState()}).
	 */
	public void restoreState(Object state);

	/**
	 * A snapshot of the current state of this object.
	 */
	public Object saveState();

}
