package de.obvara.scripting.api;

/**
 * The script source does not compile; the message names the script and, where known, the
 * position.
 */
public class ScriptLoadCompileException extends ScriptLoadException {

	private static final long serialVersionUID = 1L;

	public ScriptLoadCompileException(String name, String message, Throwable cause) {
		super(name + ": " + message, cause);
	}

	public ScriptLoadCompileException(String name, String message, int line, int column, Throwable cause) {
		super(name + ": " + message + " (line " + line + ", column " + column + ")", cause);
	}

}
