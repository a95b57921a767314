package de.obvara.tools.activity;

/**
 * An object (usually a parent activity) told about the activities entered
 * below it.
 */
public interface IActivityClient {

	/**
	 * <code>activity</code> (a descendant) was entered.
	 */
	public void activityEnter(IActivity<?> activity);
}
