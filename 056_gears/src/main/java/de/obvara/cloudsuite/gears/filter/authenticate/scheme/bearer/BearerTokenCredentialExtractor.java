/*
 * Reads the Authorization header of a request and wraps the text after a case-insensitive "Bearer
 * " prefix as a BearerTokenCredential. A missing header or a blank token yields null, and a header
 * with another scheme throws AuthenticationFailed. The token itself is not checked here; its
 * validity is decided by a credential verifier.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.bearer;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.cloudsuite.gears.filter.authenticate.common.CredentialExtractor;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.core.HttpHeaders;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Credential extraction for bearer authentication.
 * 
 */
public class BearerTokenCredentialExtractor extends CredentialExtractor {

	private static final Logger Log = LoggerFactory
			.getLogger(BearerTokenCredentialExtractor.class);

	@Override
	public String getAuthenticationScheme() {
		return "Bearer";
	}

	@Override
	public ICredential getCredential(ContainerRequestContext requestContext) throws AuthenticationFailed {
		String authorization = requestContext.getHeaderString(HttpHeaders.AUTHORIZATION);
		return getCredential(authorization);		
	}	

	protected BearerTokenCredential getCredential(String authorization)
			throws AuthenticationFailed {
		if (StringTools.isEmpty(authorization)) {
			return null;
		}
		// The trailing space in the prefix rejects headers like "Bearerxyz", and Locale.ROOT keeps
		// the match independent of the default locale.
		if (!authorization.toLowerCase(Locale.ROOT).startsWith(
				"Bearer".toLowerCase(Locale.ROOT) + " ")) {
			Log.debug("{} auth scheme mismatch", this);
			throw new AuthenticationFailed("authentication failed");
		}
		// Example: "bearer  abc-foobar " loses its six-character prefix and is trimmed to
		// "abc-foobar".
		String token = authorization.substring("Bearer".length()).trim();
		if (StringTools.isEmpty(token)) {
			Log.debug("{} no credentials", this);
			return null;
		}
		return new BearerTokenCredential(token);
	}
}
