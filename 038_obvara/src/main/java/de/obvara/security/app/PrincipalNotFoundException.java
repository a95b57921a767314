package de.obvara.security.app;

/**
 * No principal (certificate, key) matching the request was found on the device.
 */
public class PrincipalNotFoundException extends SecurityApplicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Message and cause are both required; the cause may be null.
	 */
	public PrincipalNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
