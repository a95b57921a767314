package de.obvara.tools.component;

/**
 * An object could not be configured (for instance from an infoset element).
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, unlike ComponentException, so callers must declare or handle a failed
	 * configuration.
	 */
	public ConfigurationException() {
		super();
	}

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}

}
