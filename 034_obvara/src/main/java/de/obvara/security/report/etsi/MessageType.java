package de.obvara.security.report.etsi;

import java.util.Arrays;

/**
 * Different types of messages.
 *
 */
public enum MessageType {

	/**
	 * A lower severity means more serious, so ERROR is 0. Sorting by severity in ascending order
	 * puts errors first.
	 */
	INFO(2, "Info", "urn:obvara:validation:message:info"),

	WARNING(1, "Warning", "urn:obvara:validation:message:warning"),

	ERROR(0, "Error", "urn:obvara:validation:message:error");

	/**
	 * Find the {@link MessageType} by its severity.
	 * <p>
	 * If nothing is found return null.
	 *
	 * @param severity
	 * @return the messageType or null if not found
	 */
	public static MessageType ofSeverity(int severity) {
		// A severity with no matching type, such as 3, gives null and not an Optional, unlike the
		// ChangeLevel lookups.
		return Arrays.stream(values())
			.filter(e -> e.getSeverity() == severity)
			.findFirst()
			.orElse(null);
	}

	/**
	 * Find the {@link MessageType} by its URI.
	 * <p>
	 * If nothing is found return null.
	 *
	 * @param uri
	 * @return the messageType or null if not found
	 */
	public static MessageType ofUri(String uri) {
		return Arrays.stream(values())
			.filter(e -> e.getUri().equals(uri))
			.findFirst()
			.orElse(null);
	}

	private final int severity;
	private final String label;
	private final String uri;

	private MessageType(int severity, String label, String uri) {
		this.severity = severity;
		this.label = label;
		this.uri = uri;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @return the severity (<em>Error</em> has the lowest value)
	 */
	public int getSeverity() {
		return severity;
	}

	public String getUri() {
		return uri;
	}

}
