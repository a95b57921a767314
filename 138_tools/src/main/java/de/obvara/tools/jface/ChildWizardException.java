package de.obvara.tools.jface;

/**
 * A failure while a wizard finishes (e.g. while it launches what it prepared); it ends the
 * finish and is shown to the user.
 */
public class ChildWizardException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ChildWizardException(Throwable cause) {
		// Takes the message of the cause so it shows without unwrapping; a null cause gives a null
		// message.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
