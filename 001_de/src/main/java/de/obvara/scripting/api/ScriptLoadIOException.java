package de.obvara.scripting.api;

/**
 * The script exists but could not be read.
 */
public class ScriptLoadIOException extends ScriptLoadException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message names the script or entry; the cause is the IOException.
	 */
	public ScriptLoadIOException(String message, Throwable cause) {
		super(message, cause);
	}

}
