package de.obvara.tools.yalf.common;

import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.LocationAwareLogger;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.handler.IHandler;

/**
 * The {@link ILogger} that hands every record on to SLF4J.
 */
public class Slf4jLogger implements ILogger {

	/**
	 * Passed to logback so that the caller data (class, line) names the caller of this wrapper
	 * rather than this class.
	 */
	private static final String FQCN = Slf4jLogger.class.getName();

	private final org.slf4j.Logger logger;

	public Slf4jLogger(final org.slf4j.Logger logger) {
		this.logger = logger;
	}

	public Slf4jLogger(final String name) {
		this(LoggerFactory.getLogger(name));
	}

	@Override
	public void addHandler(final IHandler handler) {
		HandlerSupport.addHandler(getName(), handler);
	}

	@Override
	public void debug(final String message, final Object... args) {
		log(Level.DEBUG, message, args);
	}

	@Override
	public void error(final String message, final Object... args) {
		// error and severe both log at SEVERE.
		log(Level.SEVERE, message, args);
	}

	@Override
	public String getName() {
		return logger.getName();
	}

	/**
	 * The SLF4J logger that records are handed on to.
	 */
	public org.slf4j.Logger getSlf4jLogger() {
		return logger;
	}

	@Override
	public void info(final String message, final Object... args) {
		log(Level.INFO, message, args);
	}

	@Override
	public boolean isLoggable(final Level level) {
		// A null level is never logged.
		if (level == null) {
			return false;
		}
		return logger.isEnabledForLevel(level.toSlf4j());
	}

	@Override
	public void log(final Level level, final String message, final Object... args) {
		if (!isLoggable(level)) {
			return;
		}
		Object[] arguments = args;
		// As in SLF4J, a Throwable in the last argument is taken as the cause and dropped from the
		// message arguments. For example, warn("can't dump {}", file, e) puts file into the
		// message and logs e with its stack trace.
		Throwable throwable = MessageFormatter.getThrowableCandidate(arguments);
		if (throwable != null) {
			arguments = MessageFormatter.trimmedCopy(arguments);
		}
		// The location-aware call keeps the caller data right; other loggers get the fluent API.
		if (logger instanceof LocationAwareLogger) {
			((LocationAwareLogger) logger).log(null, FQCN, level.toSlf4j().toInt(), message, arguments, throwable);
			return;
		}
		logger.atLevel(level.toSlf4j()).setCause(throwable).log(message, arguments);
	}

	@Override
	public void removeHandler(final IHandler handler) {
		HandlerSupport.removeHandler(getName(), handler);
	}

	@Override
	public void severe(final String message, final Object... args) {
		log(Level.SEVERE, message, args);
	}

	@Override
	public String toString() {
		return "logger " + getName();
	}

	@Override
	public void trace(final String message, final Object... args) {
		log(Level.TRACE, message, args);
	}

	@Override
	public void warn(final String message, final Object... args) {
		log(Level.WARN, message, args);
	}
}
