package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;

import java.lang.reflect.Constructor;

/**
 * A basic class to model and process a mapping from a response APDU status word
 * information to an exception.
 */
public class CardResponseMap {

	/**
	 * Factory method to create a new instance.
	 * 
	 * @param ins
	 * @param sw1
	 * @param sw2
	 * @param exceptionClass
	 * @param message
	 * @return A new fully initialized instance
	 */
	static public CardResponseMap create(String ins, String sw1, String sw2,
			Class<? extends CardStatusCodeException> exceptionClass,
			String message) {
		return new CardResponseMap(ins, sw1, sw2, exceptionClass, message);
	}

	private String ins;

	private String sw1;

	private String sw2;

	private Class<? extends CardStatusCodeException> exceptionClass;

	private String message;

	public CardResponseMap(String ins, String sw1, String sw2,
			Class<? extends CardStatusCodeException> exceptionClass,
			String message) {
		super();
		this.ins = ins;
		this.sw1 = sw1;
		this.sw2 = sw2;
		this.exceptionClass = exceptionClass;
		this.message = message;
	}

	/**
	 * Check the "status word" of a {@link ResponseAPDU}. If an exception is
	 * found it is thrown immediately.
	 * 
	 * @param req
	 * @param resp
	 * @throws CardApplicationException
	 */
	public void checkResponse(RequestAPDU req, ResponseAPDU resp)
			throws CardApplicationException {
		if (exceptionClass == null) {
			return;
		}
		CardApplicationException cae = null;
		try {
			@SuppressWarnings("unchecked")
			Constructor<? extends CardApplicationException> c = (Constructor<? extends CardApplicationException>) exceptionClass
					.getConstructor(int.class, int.class, String.class);
			// Any failure to find or call a constructor is ignored and the next form is tried.
			cae = c.newInstance(resp.getSw1(), resp.getSw2(), message);
		} catch (Exception e) {
			// ignore
		}
		if (cae == null) {
			try {
				@SuppressWarnings("unchecked")
				Constructor<? extends CardApplicationException> c = (Constructor<? extends CardApplicationException>) exceptionClass
						.getConstructor(int.class, int.class);
				cae = c.newInstance(resp.getSw1(), resp.getSw2());
			} catch (Exception e) {
				// ignore
			}
		}
		if (cae == null) {
			try {
				@SuppressWarnings("unchecked")
				Constructor<? extends CardApplicationException> c = (Constructor<? extends CardApplicationException>) exceptionClass
						.getConstructor(String.class);
				cae = c.newInstance(message);
			} catch (Exception e) {
				// ignore
			}
		}
		if (cae == null) {
			try {
				@SuppressWarnings("unchecked")
				Constructor<? extends CardApplicationException> c = (Constructor<? extends CardApplicationException>) exceptionClass
						.getConstructor(new Class[0]);
				cae = c.newInstance();
			} catch (Exception e) {
				// ignore
			}
		}
		// If no constructor works, a plain CardStatusCodeException with the same status words and
		// message is thrown instead.
		if (cae == null) {
			cae = new CardStatusCodeException(resp.getSw1(), resp.getSw2(),
					message);
		}
		throw cae;
	}

	public Class<? extends CardApplicationException> getExceptionClass() {
		return exceptionClass;
	}

	public String getIns() {
		return ins;
	}

	public String getMessage() {
		return message;
	}

	public String getSw1() {
		return sw1;
	}

	public String getSw2() {
		return sw2;
	}

	public void setExceptionClass(
			Class<? extends CardStatusCodeException> exceptionClass) {
		this.exceptionClass = exceptionClass;
	}

	public void setIns(String ins) {
		this.ins = ins;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSw1(String sw1) {
		this.sw1 = sw1;
	}

	public void setSw2(String sw2) {
		this.sw2 = sw2;
	}

}
