/*
 * Authenticates webhook requests with HTTP Basic credentials: process reads the password's text
 * from its Secret, joins it with the user, and writes the encoded pair as the Authorization
 * header.
 */
package de.obvara.tools.webhook.authenticator;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.webhook.api.WebhookExecutionException;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.HttpHeaders;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

public class BasicAuthAuthenticator extends CommonWebhookAuthenticator {

	private String user;
	private Secret password;

	public BasicAuthAuthenticator() {
	}

	public BasicAuthAuthenticator(String user, Secret password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Joins user and password with a colon and Base64-encodes the ISO-8859-1 bytes, so characters
	 * outside Latin-1 become '?'; for example user "a" and password "b" give "a:b", encoded as
	 * "YTpi".
	 */
	protected String createBasicToken(String user, String password) {
		return Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
	}

	public Secret getPassword() {
		return password;
	}

	public String getUser() {
		return user;
	}

	@Override
	public void process(Invocation.Builder builder) throws WebhookExecutionException {
		try {
			// The password must be set before this call; reading its text may throw
			// GeneralSecurityException, which is rethrown as WebhookExecutionException.
			builder.header(HttpHeaders.AUTHORIZATION, "Basic " + createBasicToken(user, password.getString()));
		} catch (GeneralSecurityException ex) {
			throw new WebhookExecutionException(ex);
		}
	}

	public void setPassword(Secret password) {
		this.password = password;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
