package de.obvara.security.validation;

import java.util.Date;

/**
 * A message of a validation state: its severity (0 error, 1 warning, 2 info), text and time.
 */
public interface IValidationMessage {

	/**
	 * @return The exception that caused an error, or null.
	 */
	public Throwable getErrorCause();

	/**
	 * @return 0 for an error, 1 for a warning, 2 for an info.
	 */
	public int getSeverity();

	public String getText();

	/**
	 * @return The time the message was created.
	 */
	public Date getTimestamp();

	/**
	 * These correspond to the getSeverity values 0, 1 and 2.
	 */
	public boolean isError();

	public boolean isInfo();

	public boolean isWarning();

}
