package de.obvara.tools.expression;

/**
 * An expression could not be evaluated.
 */
public class EvaluationException extends Exception {

	private static final long serialVersionUID = 1L;

	public EvaluationException(String message) {
		super(message);
	}

	public EvaluationException(String message, Throwable cause) {
		super(message, cause);
	}

	public EvaluationException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
