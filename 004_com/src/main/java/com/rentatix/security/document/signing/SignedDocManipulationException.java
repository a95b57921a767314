package com.rentatix.security.document.signing;

/**
 * Exception indicating that a signed document has been manipulated.
 */
public class SignedDocManipulationException extends DocumentSignerException {

	/**
	 * Holds only the reason message passed in.
	 */
	private static final long serialVersionUID = 1L;

	public SignedDocManipulationException(String reason) {
		super(reason);
	}
}
