package de.obvara.tools.date;

import java.util.Date;

/**
 * The {@link IDateEnvironment} of the system clock.
 */
public class StandardDateEnvironment implements IDateEnvironment {

	public StandardDateEnvironment() {
		super();
	}

	@Override
	public Date now() {
		return new Date();
	}
}
