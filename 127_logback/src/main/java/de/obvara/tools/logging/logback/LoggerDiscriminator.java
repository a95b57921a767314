/*
 * Lets Logback's sifting split events by their logger name, so each logger name gets its own
 * value. The key and the default value are plain configurable properties, and both start as
 * "default".
 */
package de.obvara.tools.logging.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.sift.AbstractDiscriminator;

public class LoggerDiscriminator extends
		AbstractDiscriminator<ILoggingEvent> {

	private static final String DEFAULT = "default"; //$NON-NLS-1$

	private String key = DEFAULT;

	private String defaultValue = DEFAULT;

	public LoggerDiscriminator() {
		super();
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public String getDiscriminatingValue(ILoggingEvent event) {
		// Returns the logger name as it stands, so defaultValue and key play no part in this
		// value.
		return event.getLoggerName();
	}

	public String getKey() {
		return key;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
