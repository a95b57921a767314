/*
 * Carries the details of a pending authentication that the service returns as JSON, each field
 * written under the hyphenated name in its annotation. The token list is copied on entry and
 * exposed read-only. Later changes to the caller's list therefore do not reach the stored tokens,
 * and the getter cannot be used to modify them.
 */
package de.obvara.security.device.upreg.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The details about a user-registration authentication.
 *
 */
public class AuthenticateRequest {

	@JsonProperty("uri")
	private URI uri;

	@JsonProperty("auth-tokens")
	private List<String> authTokens;

	@JsonProperty("domain")
	private String domain;

	@JsonProperty("canton")
	private String canton;

	@JsonProperty("provider-id")
	private String providerId;

	@JsonProperty("provider-session-id")
	private String providerSessionId;

	@JsonProperty("port")
	private Integer port;

	public AuthenticateRequest(URI uri, List<String> authTokens, String domain, String canton, String providerId,
			String providerSessionId, Integer port) {
		this.uri = uri;
		// The copy means a null token list fails here with a NullPointerException, so callers must
		// pass a list, even an empty one.
		this.authTokens = new ArrayList<>(authTokens);
		this.domain = domain;
		this.canton = canton;
		this.providerId = providerId;
		this.providerSessionId = providerSessionId;
		this.port = port;
	}

	public URI getUri() {
		return uri;
	}

	public List<String> getAuthTokens() {
		return Collections.unmodifiableList(authTokens);
	}

	public String getDomain() {
		return domain;
	}

	public String getCanton() {
		return canton;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getProviderSessionId() {
		return providerSessionId;
	}

	public Integer getPort() {
		return port;
	}

	@Override
	public String toString() {
		// %d formats the Integer port directly, and a null port prints as "null" rather than
		// failing.
		return String.format(
				"%s(uri=%s, authTokens=%s, domain=%s, canton=%s, providerId=%s, providerSessionId=%s, port=%d)",
				this.getClass().getSimpleName(), uri, authTokens, domain, canton, providerId, providerSessionId, port);
	}

}
