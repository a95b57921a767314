package de.obvara.tools.jaxrs.logging;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.slf4j.Logger;
import org.slf4j.event.Level;

import jakarta.ws.rs.core.Feature;
import jakarta.ws.rs.core.FeatureContext;

/**
 * Logs the requests and responses of JAX-RS clients and servers to an SLF4J logger, with the
 * means of the Jersey logging feature: headers and, depending on the {@link Verbosity}, the
 * entities up to a maximum size.
 */
public class LoggingFeature implements Feature {

	/**
	 * What is logged.
	 */
	public enum Verbosity {
		/**
		 * Only the headers.
		 */
		HEADERS_ONLY,
		/**
		 * Headers and entities of any media type.
		 */
		PAYLOAD_ANY,
		/**
		 * Headers and textual entities.
		 */
		PAYLOAD_TEXT
	}

	public static final Level DEFAULT_LEVEL = Level.DEBUG;

	/**
	 * 8 * 1024 = 8192 bytes of each entity are logged.
	 */
	public static final int DEFAULT_MAX_ENTITY_SIZE = 8 * 1024;

	public static final Verbosity DEFAULT_VERBOSITY = Verbosity.PAYLOAD_TEXT;

	/**
	 * Passes the records of the Jersey logger to the SLF4J logger.
	 */
	private static final class Slf4jHandler extends Handler {
		private final Level level;

		private final Logger logger;

		Slf4jHandler(Logger logger, Level level) {
			this.logger = logger;
			this.level = level;
		}

		@Override
		public void close() {
			// nothing held
		}

		@Override
		public void flush() {
			// nothing buffered
		}

		@Override
		public void publish(LogRecord record) {
			// Every record is logged at the configured level; the record's own level is ignored.
			if (record == null || !logger.isEnabledForLevel(level)) {
				return;
			}
			// Only the message is passed on; the parameters and the throwable of the record are
			// dropped.
			logger.atLevel(level).log(record.getMessage());
		}
	}

	private static java.util.logging.Level toJul(Level level) {
		switch (level) {
		case ERROR:
			return java.util.logging.Level.SEVERE;
		case WARN:
			return java.util.logging.Level.WARNING;
		case INFO:
			return java.util.logging.Level.INFO;
		case DEBUG:
			return java.util.logging.Level.FINE;
		default:
			// TRACE has no JUL level of its own and maps to FINEST.
			return java.util.logging.Level.FINEST;
		}
	}

	private final Level level;

	private final Logger logger;

	private final int maxEntitySize;

	private final Verbosity verbosity;

	public LoggingFeature(Logger logger) {
		this(logger, DEFAULT_LEVEL, DEFAULT_VERBOSITY, DEFAULT_MAX_ENTITY_SIZE);
	}

	public LoggingFeature(Logger logger, Level level, Verbosity verbosity, int maxEntitySize) {
		super();
		this.logger = logger;
		this.level = level;
		this.verbosity = verbosity;
		this.maxEntitySize = maxEntitySize;
	}

	public LoggingFeature(Logger logger, Verbosity verbosity) {
		this(logger, DEFAULT_LEVEL, verbosity, DEFAULT_MAX_ENTITY_SIZE);
	}

	@Override
	public boolean configure(FeatureContext context) {
		java.util.logging.Level julLevel = toJul(level);
		java.util.logging.Logger julLogger = java.util.logging.Logger
				.getAnonymousLogger();
		// Without this, records would also reach the handlers of the JUL root logger.
		julLogger.setUseParentHandlers(false);
		// With the default DEBUG (FINE), which is below the JUL default of INFO, Jersey would drop
		// the records unless this level is set.
		julLogger.setLevel(julLevel);
		julLogger.addHandler(new Slf4jHandler(logger, level));
		org.glassfish.jersey.logging.LoggingFeature.Verbosity jerseyVerbosity;
		switch (verbosity) {
		case HEADERS_ONLY:
			jerseyVerbosity = org.glassfish.jersey.logging.LoggingFeature.Verbosity.HEADERS_ONLY;
			break;
		case PAYLOAD_ANY:
			jerseyVerbosity = org.glassfish.jersey.logging.LoggingFeature.Verbosity.PAYLOAD_ANY;
			break;
		// This also covers PAYLOAD_TEXT.
		default:
			jerseyVerbosity = org.glassfish.jersey.logging.LoggingFeature.Verbosity.PAYLOAD_TEXT;
			break;
		}
		context.register(new org.glassfish.jersey.logging.LoggingFeature(julLogger, julLevel,
				jerseyVerbosity, maxEntitySize));
		return true;
	}
}
