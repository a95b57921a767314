package de.obvara.batch.kernel;

/**
 * A batch could not be set up or a step of a batch run failed.
 */
public class BatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public BatchException() {
		super();
	}

	public BatchException(String message) {
		super(message);
	}

	public BatchException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message is the cause's toString(), or null for a null cause, as Throwable(Throwable)
	 * defines.
	 */
	public BatchException(Throwable cause) {
		super(cause);
	}
}
