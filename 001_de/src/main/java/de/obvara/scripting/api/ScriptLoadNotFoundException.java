package de.obvara.scripting.api;

/**
 * The script asked for does not exist (or is of a type nobody loads); resolvers then try the next
 * source.
 */
public class ScriptLoadNotFoundException extends ScriptLoadException {

	private static final long serialVersionUID = 1L;

	public ScriptLoadNotFoundException() {
		super();
	}

	/**
	 * name becomes the message as it stands, for example a locator's full name.
	 */
	public ScriptLoadNotFoundException(String name) {
		super(name);
	}

	public ScriptLoadNotFoundException(String name, Throwable cause) {
		super(name, cause);
	}

}
