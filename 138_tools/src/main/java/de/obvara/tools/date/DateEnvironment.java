package de.obvara.tools.date;

/**
 * Access to the {@link IDateEnvironment} of the application; by default the system clock.
 */
public class DateEnvironment {

	private static volatile IDateEnvironment Active = new StandardDateEnvironment();

	/**
	 * The date environment in use.
	 */
	public static IDateEnvironment get() {
		return Active;
	}

	/**
	 * Use <code>environment</code> (null for the system clock).
	 */
	public static void set(final IDateEnvironment environment) {
		Active = environment == null ? new StandardDateEnvironment() : environment;
	}

	private DateEnvironment() {
	}
}
