package de.obvara.security.smartcard.model.app;

import de.obvara.tools.exception.KnownReason;

/**
 * An exception regarding the (PIN) authentication process.
 */
public abstract class CardAuthenticationException extends CardStatusCodeException {

	protected CardAuthenticationException(int sw1, int sw2) {
		super(sw1, sw2);
		// The KnownReason cause marks the failure as expected; initCause can only run once, so
		// subclasses cannot set another cause.
		initCause(new KnownReason());
	}

	protected CardAuthenticationException(int sw1, int sw2, String message) {
		super(sw1, sw2, message);
		initCause(new KnownReason());
	}

	/**
	 * Retrieve the number of trials left from this exception.
	 * 
	 * @return The number of retries left or -1 if not recognized
	 */
	public int getRetriesLeft() {
		int sw1 = getSw1();
		int sw2 = getSw2();
		// Only 0x63C0 to 0x63CF carry a count in the low nibble, for example 0x63C2 gives 2; any
		// other word gives -1.
		if (sw1 == 0x63 && (sw2 >= 0xc0 && sw2 < 0xd0)) {
			return sw2 & 0xf;
		}
		return -1;
	}

	public boolean isPINBlocked() {
		// Only 0x6983 counts as blocked here, although the message for 0x6984 also reports a
		// blocked PIN.
		return getSw1() == 0x69 && getSw2() == 0x83;
	}
}
