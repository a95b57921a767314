package de.obvara.tools.activity;

/**
 * Presents activities to the user (or answers them without user
 * interaction). The handler completes the activity (see
 * {@link de.obvara.tools.concurrent.IPromise}) when the interaction ends.
 */
public interface IActivityHandler {

	/**
	 * Present <code>activity</code>.
	 * 
	 * @return the view of the activity or <code>null</code>
	 */
	public <R> IActivityView activityEnter(IActivity<R> activity);
}
