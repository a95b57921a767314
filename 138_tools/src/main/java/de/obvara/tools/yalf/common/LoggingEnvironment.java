package de.obvara.tools.yalf.common;

import ch.qos.logback.classic.Logger;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.yalf.api.Level;

/**
 * The logging settings of the application: the level of the root logger of the logging backend.
 */
public class LoggingEnvironment {

	/**
	 * One shared instance; every read and write goes to the backend's root logger, with no state
	 * of its own.
	 */
	private static final LoggingEnvironment Active = new LoggingEnvironment();

	/**
	 * The logging settings in use.
	 */
	public static LoggingEnvironment get() {
		return Active;
	}

	protected LoggingEnvironment() {
		super();
	}

	/**
	 * The level of the root logger ({@link EnumLogLevel#UNDEFINED} if the backend has none).
	 */
	public EnumLogLevel getLogLevel() {
		Logger root = HandlerSupport.getLogbackLogger(null);
		// A root logger without an explicit level reads as UNDEFINED.
		if (root == null || root.getLevel() == null) {
			return EnumLogLevel.UNDEFINED;
		}
		return EnumLogLevel.fromLevel(toLevel(root.getLevel()));
	}

	/**
	 * The log levels to choose from.
	 */
	public EnumMeta<EnumLogLevel> getLogLevelDomain() {
		return EnumLogLevel.META;
	}

	/**
	 * Set the level of the root logger; {@link EnumLogLevel#UNDEFINED} (or null) leaves it
	 * unchanged.
	 */
	public void setLogLevel(final EnumLogLevel logLevel) {
		// A value that carries no level changes nothing.
		if (logLevel == null || logLevel.getLevel() == null) {
			return;
		}
		Logger root = HandlerSupport.getLogbackLogger(null);
		if (root == null) {
			return;
		}
		root.setLevel(toLogbackLevel(logLevel.getLevel()));
		PACKAGE.Log.info("root log level set to {}", logLevel.getId());
	}

	protected Level toLevel(final ch.qos.logback.classic.Level level) {
		// ALL reads as TRACE. ERROR, OFF and any other value read as SEVERE, so a root set to OFF
		// reads back as SEVERE.
		switch (level.toInt()) {
		case ch.qos.logback.classic.Level.TRACE_INT:
		case ch.qos.logback.classic.Level.ALL_INT:
			return Level.TRACE;
		case ch.qos.logback.classic.Level.DEBUG_INT:
			return Level.DEBUG;
		case ch.qos.logback.classic.Level.INFO_INT:
			return Level.INFO;
		case ch.qos.logback.classic.Level.WARN_INT:
			return Level.WARN;
		default:
			return Level.SEVERE;
		}
	}

	protected ch.qos.logback.classic.Level toLogbackLevel(final Level level) {
		// SEVERE and every other level become ERROR. TRACE through WARN map one to one both ways.
		switch (level) {
		case TRACE:
			return ch.qos.logback.classic.Level.TRACE;
		case DEBUG:
			return ch.qos.logback.classic.Level.DEBUG;
		case INFO:
			return ch.qos.logback.classic.Level.INFO;
		case WARN:
			return ch.qos.logback.classic.Level.WARN;
		default:
			return ch.qos.logback.classic.Level.ERROR;
		}
	}
}
