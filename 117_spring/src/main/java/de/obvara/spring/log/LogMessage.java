package de.obvara.spring.log;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.InitializingBean;

/**
 * A bean that writes one log message when the application context creates it, for example a
 * warning that a development profile is active.
 */
public class LogMessage implements InitializingBean {

	private static final Logger Log = LoggerFactory.getLogger(LogMessage.class);

	/**
	 * One of ERROR, WARN, INFO, DEBUG or TRACE, in any case.
	 */
	private String severity;

	/**
	 * Handed to the logger as is, null included.
	 */
	private String text;

	public LogMessage() {
	}

	/**
	 * @param severity The severity of the message.
	 * @param text The textual representation of the log message.
	 */
	public LogMessage(String severity, String text) {
		this.severity = severity;
		this.text = text;
	}

	/**
	 * Logs the text; an unknown severity is an error.
	 */
	@Override
	public void afterPropertiesSet() {
		// Without a severity the text is logged at INFO. Level.valueOf throws
		// IllegalArgumentException for an unknown name, and the bean's creation then fails.
		Level level = severity == null ? Level.INFO : Level.valueOf(severity.trim().toUpperCase(Locale.ROOT));
		Log.atLevel(level).log(text);
	}

	public String getSeverity() {
		return severity;
	}

	public String getText() {
		return text;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public void setText(String text) {
		this.text = text;
	}

}
