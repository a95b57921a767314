/*
 * Models the JSON result posted back when an authentication completes, read by Jackson through the
 * creator constructor. Return code and message are marked required, so Jackson rejects input
 * lacking them, while the provider session id may be absent and stay null.
 */
package de.obvara.security.device.upreg.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The details about a user-registration authentication.
 *
 */
public class AuthenticateResponse {

	/**
	 * SvcAuthentication uses this id as the conversation handle when the response arrives.
	 */
	private String providerSessionId;

	private String returnCode;

	private String message;

	@JsonCreator
	public AuthenticateResponse(@JsonProperty("provider-session-id") String providerSessionId,
			@JsonProperty(value = "return-code", required = true) String returnCode,
			@JsonProperty(value = "message", required = true) String message) {
		this.providerSessionId = providerSessionId;
		this.returnCode = returnCode;
		this.message = message;
	}

	public String getProviderSessionId() {
		return providerSessionId;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return String.format("%s(providerSessionId=%s, returnCode=%s, message=%s)", this.getClass().getSimpleName(),
				providerSessionId, returnCode, message);
	}

}
