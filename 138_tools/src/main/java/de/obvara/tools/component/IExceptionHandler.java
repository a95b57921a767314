package de.obvara.tools.component;

/**
 * Handles exceptions that reach the top of an activity (for instance by showing them).
 */
public interface IExceptionHandler {

	/**
	 * Receives an exception that no caller within the activity handled.
	 */
	public void handleException(Exception e);

}
