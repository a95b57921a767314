/*
 * Leaf result holding one outcome of a test: a message, an optional cause and a failed flag. The
 * two factories fix the combinations, failed with a throwable and finished without one, and
 * toString prints a single line.
 */
package de.obvara.bridge.test;

import de.obvara.tools.exception.ExceptionTools;

public class SimpleTestResult extends TestResult {

	public static SimpleTestResult failed(Test test, String message,
			Throwable e) {
		return new SimpleTestResult(test, message, e, true);
	}

	public static SimpleTestResult finished(Test test, String message) {
		return new SimpleTestResult(test, message, null, false);
	}

	private final String message;

	private final Throwable throwable;

	private final boolean failed;

	protected SimpleTestResult(Test test, String message, Throwable throwable,
			boolean failed) {
		super(test);
		this.message = message;
		this.throwable = throwable;
		this.failed = failed;
	}

	public String getMessage() {
		return this.message;
	}

	public Throwable getThrowable() {
		return this.throwable;
	}

	@Override
	public boolean isFailed() {
		return failed;
	}

	@Override
	protected void toString(StringBuffer buffer, int indent) {
		// Two spaces per indent level, the same layout the composite uses.
		for (int i = 0; i < indent; i++) {
			buffer.append("  ");
		}
		buffer.append(getTest());
		buffer.append(" ");
		buffer.append(failed ? "failed" : "success");
		buffer.append(" ");
		buffer.append(getMessage());
		// The cause is appended in parentheses only when a throwable was supplied.
		if (getThrowable() != null) {
			buffer.append(" (");
			buffer.append(ExceptionTools.getMessage(getThrowable()));
			buffer.append(")");
		}
	}
}
