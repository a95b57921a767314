/*
 * Abstract IDateEnvironment base for this package, adding only a protected constructor.
 */
package de.obvara.tools.ntp;

import de.obvara.tools.date.IDateEnvironment;

public abstract class CommonDateEnvironment implements IDateEnvironment {
	protected CommonDateEnvironment() {
	}
}
