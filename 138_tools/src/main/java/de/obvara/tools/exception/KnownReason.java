package de.obvara.tools.exception;

/**
 * A cause that marks an exception as having a known reason (such as a wrong password or a user
 * cancel) rather than a fault; see {@link ExceptionTools#isKnownReason(Throwable)}.
 */
public class KnownReason extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Usually attached as a cause; isKnownReason finds it anywhere in the chain.
	 */
	public KnownReason() {
		super();
	}

	public KnownReason(final String message) {
		super(message);
	}

	public KnownReason(final String message, final Throwable cause) {
		super(message, cause);
	}
}
