package de.obvara.pdf.app.design;

/**
 * Signals that an annotation could not be designed (created, copied or changed).
 */
public class AnnotationDesignerException extends Exception {

	/**
	 * Checked, so callers of addTransferable have to handle a paste that fails.
	 */
	private static final long serialVersionUID = 1L;

	public AnnotationDesignerException(String message) {
		super(message);
	}

	public AnnotationDesignerException(String message, Throwable cause) {
		super(message, cause);
	}

	public AnnotationDesignerException(Throwable cause) {
		super(cause);
	}
}
