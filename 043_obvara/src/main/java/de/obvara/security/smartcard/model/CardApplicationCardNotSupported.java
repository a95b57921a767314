package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * No card product (and so no card application) supports the card present.
 */
public class CardApplicationCardNotSupported extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Default message for a card no product matched; the other constructors let callers give a
	 * reason and a cause.
	 */
	public CardApplicationCardNotSupported() {
		super("card not supported"); //$NON-NLS-1$
	}

	public CardApplicationCardNotSupported(String message) {
		super(message);
	}

	public CardApplicationCardNotSupported(String message, Throwable cause) {
		super(message, cause);
	}
}
