/*
 * An application exception that stands for a card that is no longer available; the adapter
 * rethrows it instead of ignoring it when resetting the file system.
 */
package de.obvara.security.smartcard.model.app;

/**
 * The card is no more available.
 * 
 */
public class CardApplicationCardUnavailable extends CardApplicationException {

	public CardApplicationCardUnavailable() {
		super();
	}

	public CardApplicationCardUnavailable(String message) {
		super(message);
	}

	public CardApplicationCardUnavailable(String message, Throwable cause) {
		super(message, cause);
	}

	public CardApplicationCardUnavailable(Throwable cause) {
		super(cause);
	}
}
