package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TokenPair {

	private String authToken;
	private String zbToken;

	/**
	 * Both tokens are required in each element of the startTransactions response.
	 */
	@JsonCreator
	public TokenPair(@JsonProperty(value = "auth-token", required = true) String authToken,
			@JsonProperty(value = "zb-token", required = true) String zbToken) {
		super();
		this.authToken = authToken;
		this.zbToken = zbToken;
	}

	/**
	 * @return A JSON web token (JWT) carrying the start authentication result.<br>
	 *         This JWT allows to call the /authenticate endpoint to start a signature.
	 */
	public String getAuthToken() {
		return authToken;
	}

	/**
	 * @return A JSON web token (JWT) carrying the content to be signed.<br>
	 *         This JWT allows to call the /rt1-generate and /rt2-sign endpoints.
	 */
	public String getZbToken() {
		return zbToken;
	}

	@Override
	public String toString() {
		return String.format("%s(authToken=%s, zbToken=%s)",
				this.getClass().getSimpleName(), authToken, zbToken);
	}
}
