package de.obvara.tools.yalf.api;

import de.obvara.tools.yalf.handler.IHandler;

/**
 * A named logger of the logging facade.
 * <p>
 * Messages use "{}" placeholders for their arguments. When the last argument is a
 * {@link Throwable} that no placeholder takes, it is logged as the cause.
 */
public interface ILogger {

	/**
	 * Add a handler that receives all records of this logger (and its children).
	 */
	public void addHandler(IHandler handler);

	/**
	 * Each level method takes the same message and arguments as log(Level, String, Object...).
	 */
	public void debug(String message, Object... args);

	public void error(String message, Object... args);

	/**
	 * The name of the logger.
	 */
	public String getName();

	public void info(String message, Object... args);

	/**
	 * <code>true</code> if a record of <code>level</code> would be logged.
	 */
	public boolean isLoggable(Level level);

	/**
	 * Log <code>message</code> with <code>level</code>.
	 */
	public void log(Level level, String message, Object... args);

	/**
	 * Remove a handler added by {@link #addHandler(IHandler)}.
	 */
	public void removeHandler(IHandler handler);

	public void severe(String message, Object... args);

	public void trace(String message, Object... args);

	public void warn(String message, Object... args);
}
