package de.obvara.scripting.api;

/**
 * An error while running a script; unchecked, so it passes through script engine callbacks.
 */
public class ScriptError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ScriptError(String message) {
		super(message);
	}

	public ScriptError(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param name
	 *            The name of the failing script (for instance its locator's full name).
	 */
	public ScriptError(String name, String message, Throwable cause) {
		// The message reads "name: message", for example "a.js: x is not defined".
		super(name + ": " + message, cause);
	}

}
