/*
 * Represents one validation message with a severity, a text given either as a plain string or as
 * an IMessage, an optional cause and a creation time. The static factories fix the severity to
 * error, warning or info, and only the error factories accept a cause. The time is read from
 * DateEnvironment when the message is built and can be overwritten with setTimestamp.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.string.IPrettyPrintable;
import de.obvara.tools.string.PrettyPrinter;

import java.util.Date;

public class ValidationMessage implements IValidationMessage, IPrettyPrintable {

	// severity levels: 0 = error, 1 = warning, 2 = info

	public static IValidationMessage createError(IMessage textMessage) {
		return new ValidationMessage(IValidationState.SEVERITY_ERROR, textMessage);
	}

	public static IValidationMessage createError(IMessage textMessage,
			Throwable cause) {
		return new ValidationMessage(IValidationState.SEVERITY_ERROR, textMessage, cause);
	}

	public static IValidationMessage createError(String text) {
		return new ValidationMessage(IValidationState.SEVERITY_ERROR, text);
	}

	public static IValidationMessage createError(String text, Throwable cause) {
		return new ValidationMessage(IValidationState.SEVERITY_ERROR, text, cause);
	}

	public static IValidationMessage createInfo(IMessage textMessage) {
		return new ValidationMessage(IValidationState.SEVERITY_INFO, textMessage);
	}

	public static IValidationMessage createInfo(String text) {
		return new ValidationMessage(IValidationState.SEVERITY_INFO, text);
	}

	public static IValidationMessage createWarning(IMessage textMessage) {
		return new ValidationMessage(IValidationState.SEVERITY_WARNING, textMessage);
	}

	public static IValidationMessage createWarning(String text) {
		return new ValidationMessage(IValidationState.SEVERITY_WARNING, text);
	}

	/**
	 * Starts at -1, but each constructor assigns the level it is given, which need not be one of
	 * the three severity constants.
	 */
	private int level = -1;

	private String text;

	private IMessage textMessage;

	private Date timestamp;

	private final Throwable errorCause;

	public ValidationMessage(int level, IMessage textMessage) {
		this(level, textMessage, null);
	}

	public ValidationMessage(int level, IMessage textMessage, Throwable cause) {
		super();
		this.level = level;
		this.textMessage = textMessage;
		this.errorCause = cause;
		// Stamped at construction with the current time from DateEnvironment.
		this.timestamp = DateEnvironment.get().now();
	}

	public ValidationMessage(int level, String text) {
		this(level, text, null);
	}

	public ValidationMessage(int level, String text, Throwable cause) {
		super();
		this.level = level;
		this.text = text;
		this.errorCause = cause;
		this.timestamp = DateEnvironment.get().now();
	}

	@Override
	public Throwable getErrorCause() {
		return errorCause;
	}

	@Override
	public int getSeverity() {
		return level;
	}

	public String getSeverityLabel() {
		// Maps the three severity constants to short labels; any other level, such as -1, gives
		// "?".
		switch (level) {
		case IValidationState.SEVERITY_ERROR:
			return "ERROR";
		case IValidationState.SEVERITY_WARNING:
			return "WARN";
		case IValidationState.SEVERITY_INFO:
			return "INFO";
		}
		return "?";
	}

	@Override
	public String getText() {
		// A plain string takes precedence over the IMessage; when both are null the text is null.
		if (text == null) {
			return (textMessage == null) ? null : textMessage.getString();
		}
		return text;
	}

	@Override
	public Date getTimestamp() {
		return this.timestamp;
	}

	@Override
	public boolean isError() {
		return getSeverity() == IValidationState.SEVERITY_ERROR;
	}

	@Override
	public boolean isInfo() {
		return getSeverity() == IValidationState.SEVERITY_INFO;
	}

	@Override
	public boolean isWarning() {
		return getSeverity() == IValidationState.SEVERITY_WARNING;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void toString(PrettyPrinter printer) {
		// Appends the label, a colon and the text as three separate values; for example, a warning
		// appends WARN, then ":", then its text.
		printer.appendValue(getSeverityLabel());
		printer.appendValue(":");
		printer.appendValue(getText());
	}
}
