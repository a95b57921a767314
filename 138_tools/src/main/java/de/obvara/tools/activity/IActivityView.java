package de.obvara.tools.activity;

/**
 * The presentation of an entered activity by its handler (for example a
 * dialog or a web page).
 */
public interface IActivityView {

	/**
	 * Close the presentation, giving up the interaction.
	 */
	public void cancel();

	/**
	 * The presented activity; CommonActivityView cancels it on cancel and does nothing when this
	 * is null.
	 */
	public IActivity<?> getActivity();

	/**
	 * <code>true</code> if the presentation runs concurrently to the caller
	 * (it does not block the thread that entered the activity).
	 */
	public boolean isConcurrent();
}
