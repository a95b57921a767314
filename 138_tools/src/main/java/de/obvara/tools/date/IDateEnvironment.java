package de.obvara.tools.date;

import java.util.Date;

/**
 * The source of the current time of the application (for example the system clock or a time
 * server).
 */
public interface IDateEnvironment {

	/**
	 * The current time.
	 */
	public Date now();
}
