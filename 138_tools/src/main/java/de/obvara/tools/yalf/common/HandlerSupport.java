package de.obvara.tools.yalf.common;

import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import de.obvara.tools.yalf.handler.IHandler;

/**
 * Adds and removes handlers on the loggers of the logback backend.
 */
public class HandlerSupport {

	/**
	 * Attach <code>handler</code> to the logger <code>name</code> (the root logger if null).
	 */
	public static void addHandler(final String name, final IHandler handler) {
		Logger logger = getLogbackLogger(name);
		// Only AppenderHandler instances carry a logback appender. Other handlers, and a backend
		// other than logback, are ignored without notice.
		if (logger == null || !(handler instanceof AppenderHandler)) {
			return;
		}
		logger.addAppender(((AppenderHandler) handler).getAppender());
	}

	/**
	 * The logback logger context, or null if SLF4J is not bound to logback.
	 */
	public static LoggerContext getLoggerContext() {
		ILoggerFactory factory = LoggerFactory.getILoggerFactory();
		// With another SLF4J binding the factory is no LoggerContext.
		if (factory instanceof LoggerContext) {
			return (LoggerContext) factory;
		}
		return null;
	}

	protected static Logger getLogbackLogger(final String name) {
		LoggerContext context = getLoggerContext();
		if (context == null) {
			return null;
		}
		// A null name maps to the logback root logger.
		return context.getLogger(name == null ? org.slf4j.Logger.ROOT_LOGGER_NAME : name);
	}

	/**
	 * Detach <code>handler</code> from the logger <code>name</code> (the root logger if null).
	 */
	public static void removeHandler(final String name, final IHandler handler) {
		Logger logger = getLogbackLogger(name);
		if (logger == null || !(handler instanceof AppenderHandler)) {
			return;
		}
		logger.detachAppender(((AppenderHandler) handler).getAppender());
	}

	private HandlerSupport() {
	}
}
