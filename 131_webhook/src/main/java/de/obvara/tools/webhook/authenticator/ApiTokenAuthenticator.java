/*
 * Authenticates webhook requests with a bearer token held as a Secret; the token is set by
 * constructor or setter, and process writes it into the Authorization header.
 */
package de.obvara.tools.webhook.authenticator;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.webhook.api.WebhookExecutionException;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.HttpHeaders;

import java.security.GeneralSecurityException;

public class ApiTokenAuthenticator extends CommonWebhookAuthenticator {

	private Secret token;

	public ApiTokenAuthenticator() {
	}

	public ApiTokenAuthenticator(Secret token) {
		this.token = token;
	}

	public Secret getToken() {
		return token;
	}

	@Override
	public void process(Invocation.Builder builder) throws WebhookExecutionException {
		try {
			// The token must be set before this runs; its text is read again on every call, and a
			// GeneralSecurityException from that read is rethrown as WebhookExecutionException.
			builder.header(HttpHeaders.AUTHORIZATION, "Bearer " + getToken().getString());
		} catch (GeneralSecurityException ex) {
			throw new WebhookExecutionException(ex);
		}
	}

	public void setToken(Secret password) {
		this.token = password;
	}
}
