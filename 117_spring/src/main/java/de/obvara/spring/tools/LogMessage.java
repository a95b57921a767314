package de.obvara.spring.tools;

/**
 * Deprecated alias of {@link de.obvara.spring.log.LogMessage}.
 */
@Deprecated
public class LogMessage extends de.obvara.spring.log.LogMessage {
	/**
	 * No-argument constructor, kept alongside the two-argument one.
	 */
	public LogMessage() {
	}

	/**
	 * @param severity The severity of the message.
	 * @param text The textual representation of the log message.
	 */
	public LogMessage(String severity, String text) {
		super(severity, text);
	}

}
