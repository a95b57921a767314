package de.obvara.tools.yalf.common;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import de.obvara.tools.yalf.handler.IHandler;

/**
 * A handler that is a logback appender.
 */
public class AppenderHandler implements IHandler {

	private final Appender<ILoggingEvent> appender;

	public AppenderHandler(final Appender<ILoggingEvent> appender) {
		this.appender = appender;
	}

	@Override
	public void close() {
		// Closing only stops the appender; getAppender still returns it afterwards.
		appender.stop();
	}

	public Appender<ILoggingEvent> getAppender() {
		return appender;
	}
}
