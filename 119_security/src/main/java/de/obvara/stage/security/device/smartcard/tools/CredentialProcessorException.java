/*
 * Checked exception for credential requests the chosen PIN cannot serve.
 */
package de.obvara.stage.security.device.smartcard.tools;

public class CredentialProcessorException extends Exception {

	private static final long serialVersionUID = 1L;

	public CredentialProcessorException(String message) {
		super(message);
	}

	public CredentialProcessorException(String message, Throwable cause) {
		super(message, cause);
	}
}
