package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.tools.exception.ExceptionTools;

/**
 * Base class for all errors regarding card application access.
 */
public class CardApplicationException extends Exception {
	/**
	 * A factory method to create a specialized {@link CardApplicationException}
	 * from {@link Throwable} <code>e</code> with message <code>message</code>.
	 * 
	 * @param message
	 * @param e
	 * 
	 * @return A new or wrapped CardApplicationException matching <b>e</b>.
	 */
	public static CardApplicationException create(String message, Throwable e) {
		// An exception already in the chain is returned as is, so wrapping twice never nests one
		// card application exception inside another.
		CardApplicationException cae = ExceptionTools
				.getFromChain(e, CardApplicationException.class);
		if (cae != null) {
			return cae;
		}
		// Reset is checked before unavailability, so a chain holding both maps to the reset
		// subtype.
		CardReset car = ExceptionTools.getFromChain(e, CardReset.class);
		if (car != null) {
			return new CardApplicationCardReset(message, car);
		}
		CardUnavailable cu = ExceptionTools.getFromChain(e,
				CardUnavailable.class);
		if (cu != null) {
			return new CardApplicationCardUnavailable(message, cu);
		}
		// The message given here wins over the cause's own message.
		return new CardApplicationException(message, e);
	}

	/**
	 * A factory method to create a specialized {@link CardApplicationException}
	 * from {@link Throwable} <code>e</code>.
	 * 
	 * @param e
	 * 
	 * @return A new or wrapped CardApplicationException matching <b>e</b>.
	 */
	public static CardApplicationException create(Throwable e) {
		CardApplicationException cae = ExceptionTools
				.getFromChain(e, CardApplicationException.class);
		if (cae != null) {
			return cae;
		}
		CardReset car = ExceptionTools.getFromChain(e, CardReset.class);
		if (car != null) {
			return new CardApplicationCardReset(car);
		}
		CardUnavailable cu = ExceptionTools.getFromChain(e,
				CardUnavailable.class);
		if (cu != null) {
			return new CardApplicationCardUnavailable(cu);
		}
		// Unlike the overload with a message, the cause is unwrapped first and its localized
		// message becomes this exception's message.
		return new CardApplicationException(ExceptionTools.unwrap(e));
	}

	public CardApplicationException() {
		super();
	}

	public CardApplicationException(String message) {
		super(message);
	}

	protected CardApplicationException(String message, Throwable cause) {
		super(message, cause);
	}

	protected CardApplicationException(Throwable cause) {
		// Throws a NullPointerException when cause is null, since the message is read from it.
		super(cause.getLocalizedMessage(), cause);
	}

}
