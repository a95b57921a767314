package de.obvara.tools.date;

import java.time.Instant;

/**
 * The current time of the application as an {@link Instant}; it follows the
 * {@link DateEnvironment}.
 */
public class TimeEnvironment {

	private static final TimeEnvironment Active = new TimeEnvironment();

	/**
	 * The time environment in use.
	 */
	public static TimeEnvironment get() {
		return Active;
	}

	protected TimeEnvironment() {
		super();
	}

	/**
	 * The current time.
	 */
	public Instant now() {
		return DateEnvironment.get().now().toInstant();
	}
}
