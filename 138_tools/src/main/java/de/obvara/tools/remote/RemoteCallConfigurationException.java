package de.obvara.tools.remote;

/**
 * The remote call is not configured correctly (for example a bad address or
 * trust setup).
 */
public class RemoteCallConfigurationException extends
		RemoteCallProtocolException {

	private static final long serialVersionUID = 1L;

	public static final String ERROR_CONFIG = "Config-Other"; //$NON-NLS-1$

	public RemoteCallConfigurationException(String message, Throwable cause) {
		// The code is always ERROR_CONFIG, so callers can tell configuration failures apart
		// through getCode().
		super(message, ERROR_CONFIG, cause);
	}
}
