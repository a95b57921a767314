package de.obvara.security.smartcard.card;

/**
 * The card was reset by another party, the connection has to be re-established.
 */
public class CardReset extends CardException {

	private static final long serialVersionUID = 1L;

	/**
	 * CardTools.isTransient treats this as transient, so isRetry may allow a retry.
	 */
	public CardReset() {
		super();
	}

	public CardReset(String message) {
		super(message);
	}

	public CardReset(String message, Throwable cause) {
		super(message, cause);
	}

	public CardReset(Throwable cause) {
		super(cause);
	}
}
