/*
 * Carries the two status bytes of a failed card operation and appends them in hex to the message.
 */
package de.obvara.security.smartcard.model.app;

/**
 * A card application operation that has failed with a given status word
 */
public class CardStatusCodeException extends CardApplicationException {
	
	private final int sw1;

	private final int sw2;

	public CardStatusCodeException(int sw1, int sw2) {
		super();
		this.sw1 = sw1;
		this.sw2 = sw2;
	}

	public CardStatusCodeException(int sw1, int sw2, String message) {
		super(message);
		this.sw1 = sw1;
		this.sw2 = sw2;
	}

	@Override
	public String getMessage() {
		// A combined value of zero adds no suffix.
		if (getSw() == 0) {
			return super.getMessage();
		}
		return super.getMessage() + " (" + Integer.toHexString(getSw()) + ")"; //$NON-NLS-1$//$NON-NLS-2$
	}

	public int getSw() {
		// sw1 fills the high byte: 0x69 and 0x83 give 0x6983, printed as 6983 without padding.
		return (sw1 << 8) + sw2;
	}

	public int getSw1() {
		return sw1;
	}

	public int getSw2() {
		return sw2;
	}

}
