package de.obvara.security.smartcard.card;

/**
 * The card or terminal is held by another connection (PC/SC sharing violation).
 */
public class CardSharingViolation extends CardException {

	private static final long serialVersionUID = 1L;

	/**
	 * CardTools.isTransient treats this as transient, so isRetry may allow another attempt.
	 */
	public CardSharingViolation() {
		super();
	}

	public CardSharingViolation(String message) {
		super(message);
	}

	public CardSharingViolation(String message, Throwable cause) {
		super(message, cause);
	}

	public CardSharingViolation(Throwable cause) {
		super(cause);
	}
}
