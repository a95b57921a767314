package de.obvara.scripting.api;

/**
 * A {@link ScriptLoadException} met while a script runs, passed on unchecked.
 */
public class ScriptLoadError extends ScriptError {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause keeps the original load failure for callers.
	 */
	public ScriptLoadError(String message, Throwable cause) {
		super(message, cause);
	}

}
