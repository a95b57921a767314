/*
 * Protocol exception for configuration problems, always tagged with the code ERROR_CONFIG and
 * carrying a message and cause.
 */
package de.obvara.remote.core;

public class RemoteCallConfigurationException extends RemoteCallProtocolException {

	public static final String ERROR_CONFIG = "Config-Other";

	public RemoteCallConfigurationException(String message, Throwable cause) {
		super(message, ERROR_CONFIG, cause);
	}

}
