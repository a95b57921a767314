package de.obvara.security.smartcard.model.app;

/**
 * The card was reset during an application operation.
 * 
 */
public class CardApplicationCardReset extends CardApplicationException {

	public CardApplicationCardReset(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Reuses the cause's localized message, so cause must not be null.
	 */
	public CardApplicationCardReset(Throwable cause) {
		super(cause.getLocalizedMessage(), cause);
	}
}
