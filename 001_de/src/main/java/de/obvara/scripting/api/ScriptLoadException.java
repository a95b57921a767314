package de.obvara.scripting.api;

/**
 * A script could not be found, read or compiled.
 */
public class ScriptLoadException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, unlike ScriptError, so every loader must declare or handle it.
	 */
	public ScriptLoadException() {
		super();
	}

	public ScriptLoadException(String message) {
		super(message);
	}

	public ScriptLoadException(String message, Throwable cause) {
		super(message, cause);
	}

}
