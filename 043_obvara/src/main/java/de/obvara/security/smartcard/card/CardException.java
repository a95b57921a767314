package de.obvara.security.smartcard.card;

/**
 * A failure talking to a card, card terminal or the PC/SC layer.
 */
public class CardException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * CardTools.isTransient decides on retries by the subclass type, so the concrete type matters.
	 */
	public CardException() {
		super();
	}

	public CardException(String message) {
		super(message);
	}

	public CardException(String message, Throwable cause) {
		super(message, cause);
	}

	public CardException(Throwable cause) {
		super(cause);
	}
}
