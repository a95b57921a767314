package de.obvara.tools.reporter;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;

/**
 * Reports information, errors and activities to the user (or a log).
 * <p>
 * The flags are hints for the presentation; their meaning is up to the implementation.
 */
public interface IReporter {

	/**
	 * Report the start of an activity.
	 * 
	 * @return the monitor to report the progress of the activity to
	 */
	public IProgressMonitor reportActivityStart(IMessage message, int flags);

	/**
	 * Report an error.
	 * 
	 * @param title
	 *            a short title
	 * @param message
	 *            the description
	 * @param throwable
	 *            the cause (may be <code>null</code>)
	 */
	public void reportError(String title, String message, Throwable throwable, int flags);

	/**
	 * Report a message.
	 */
	public void reportMessage(String title, String message, int flags);

	/**
	 * Report a status (a short transient information).
	 */
	public void reportStatus(String message, int flags);

}
