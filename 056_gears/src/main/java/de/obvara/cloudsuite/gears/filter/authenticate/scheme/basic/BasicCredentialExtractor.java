/*
 * Turns an HTTP Authorization header of the Basic scheme into a user and password credential. The
 * request-level getCredential reads the header and passes it to the string overload. That overload
 * checks the scheme prefix case-insensitively, Base64-decodes the rest and splits it at the first
 * colon. A missing header or an empty payload yields null. A foreign scheme, bad Base64 or a
 * payload without a colon throws AuthenticationFailed with the same generic message.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.basic;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.cloudsuite.gears.authenticate.common.UserPasswordCredential;
import de.obvara.cloudsuite.gears.filter.authenticate.common.CredentialExtractor;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.core.HttpHeaders;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Credential extraction for basic authentication.
 * 
 */
public class BasicCredentialExtractor extends CredentialExtractor {

	private static final Logger Log = LoggerFactory
			.getLogger(BasicCredentialExtractor.class);

	@Override
	public String getAuthenticationScheme() {
		return "Basic";
	}

	@Override
	public ICredential getCredential(ContainerRequestContext requestContext)
			throws AuthenticationFailed {
		String authorization = requestContext.getHeaderString(HttpHeaders.AUTHORIZATION);
		return getCredential(authorization);
	}

	protected UserPasswordCredential getCredential(String authorization)
			throws AuthenticationFailed {
		if (StringTools.isEmpty(authorization)) {
			return null;
		}
		// Lower-casing both sides with Locale.ROOT lets "basic x" and "BASIC x" match, and the
		// trailing space keeps a header such as "Basicx" from matching.
		if (!authorization.toLowerCase(Locale.ROOT).startsWith(
				"Basic".toLowerCase(Locale.ROOT) + " ")) {
			Log.debug("{} auth scheme mismatch", this);
			throw new AuthenticationFailed("authentication failed");
		}
		// Example: "Basic   abc " loses its five-letter prefix and is trimmed to "abc".
		String encoded = authorization.substring("Basic".length()).trim();
		if (StringTools.isEmpty(encoded)) {
			Log.debug("{} no credentials", this);
			return null;
		}
		String decoded;
		try {
			// new String without a charset decodes the bytes with the platform default charset.
			decoded = new String(Base64.decode(encoded));
		} catch (IOException e) {
			Log.debug("{} malformed credentials, not Base64", this);
			throw new AuthenticationFailed("authentication failed");
		}
		// A limit of 2 splits only at the first colon, so "user:a:b" gives password "a:b", and
		// "user:" still yields two parts with an empty password.
		String[] split = decoded.split(":", 2);
		if (split.length != 2) {
			Log.debug("{} malformed credentials, no password", this);
			throw new AuthenticationFailed("authentication failed");
		}
		return new UserPasswordCredential(split[0], split[1].toCharArray());
	}
}
