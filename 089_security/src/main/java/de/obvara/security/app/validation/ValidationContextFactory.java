package de.obvara.security.app.validation;

/**
 * Holds the validation context factory installed by the application; null until one is set.
 */
public class ValidationContextFactory {

	/**
	 * volatile so a factory set by one thread is seen by later get calls in other threads without
	 * locking.
	 */
	private static volatile IValidationContextFactory active;

	/**
	 * The installed factory, or null if none is installed.
	 */
	public static IValidationContextFactory get() {
		return active;
	}

	/**
	 * Installs <code>factory</code>; null removes the installed one.
	 */
	public static void set(IValidationContextFactory factory) {
		active = factory;
	}

	private ValidationContextFactory() {
	}
}
