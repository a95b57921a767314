package de.obvara.tools.component;

/**
 * Static access to the {@link IExceptionHandler} of the process; by default exceptions are
 * logged.
 */
@SingletonProvider
public class ExceptionHandler implements IExceptionHandler {

	private static IExceptionHandler Active = new ExceptionHandler();

	public static IExceptionHandler get() {
		return Active;
	}

	/**
	 * Replace the active handler; <code>null</code> restores the logging default.
	 */
	public static void set(IExceptionHandler handler) {
		// Active is never null, so get() always returns a handler.
		Active = handler == null ? new ExceptionHandler() : handler;
	}

	@Override
	public void handleException(Exception e) {
		// A null exception is logged with a null message instead of failing.
		PACKAGE.Log.warn("unhandled exception: {}", e == null ? null : e.getMessage(), e);
	}

}
