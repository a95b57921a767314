package de.obvara.security.smartcard.card;

/**
 * The card (or terminal) is no longer available, e.g. it was removed.
 */
public class CardUnavailable extends CardException {

	/**
	 * Kept fixed so serialized instances stay compatible as long as the class shape is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public CardUnavailable() {
		super();
	}

	public CardUnavailable(String message) {
		super(message);
	}

	/**
	 * SmartcardioTools.map builds it this way, with a PCSCException cause that carries the PC/SC
	 * code.
	 */
	public CardUnavailable(String message, Throwable cause) {
		super(message, cause);
	}

	public CardUnavailable(Throwable cause) {
		super(cause);
	}
}
