/*
 * Accepts a bearer token only when it is non-empty and ends with "-foobar"; tokens such as "abc"
 * or a bare "foobar" without the hyphen fail authentication.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.bearer;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.tools.string.StringTools;

public class DemoTokenCredentialVerifier extends BearerTokenCredentialVerifier {

	@Override
	protected void basicVerifiy(BearerTokenCredential tokenCredential)
			throws AuthenticationFailed {
		String token = tokenCredential.getToken();
		if (StringTools.isEmpty(token)) {
			throw new AuthenticationFailed("authentication failed");
		}
		if (!token.endsWith("-foobar")) {
			throw new AuthenticationFailed("authentication failed");
		}
	}

}
