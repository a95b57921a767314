package de.obvara.tools.lang;

import java.util.concurrent.Callable;

import de.obvara.tools.exception.ExceptionTools;

/**
 * A {@link Callable} that can be run as a {@link Runnable} (for example on a UI thread); the
 * result or failure of the call is kept to be read afterwards.
 */
public abstract class CallableAdapter<T> implements Callable<T>, Runnable {

	/**
	 * Volatile so another thread can read the outcome after run; before run both are null.
	 */
	private volatile Exception exception;

	private volatile T result;

	public CallableAdapter() {
		super();
	}

	/**
	 * The exception the call ended with, or null.
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * The result of the call; its failure is thrown again.
	 */
	public T getResult() throws Exception {
		if (exception != null) {
			throw exception;
		}
		return result;
	}

	/**
	 * The result of the call; its failure is thrown again unchecked.
	 */
	public T getResultUnchecked() {
		if (exception != null) {
			throw ExceptionTools.wrap(exception);
		}
		return result;
	}

	@Override
	public void run() {
		try {
			result = call();
			// Cleared so a successful rerun hides an earlier failure.
			exception = null;
		} catch (Exception e) {
			result = null;
			exception = e;
		}
	}
}
