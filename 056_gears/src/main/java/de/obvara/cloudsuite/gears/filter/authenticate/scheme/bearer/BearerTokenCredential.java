/*
 * Immutable credential carrying a raw bearer token string; it passes null to the CommonCredential
 * constructor.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.bearer;

import de.obvara.aaa.authenticate.impl.CommonCredential;

public class BearerTokenCredential extends CommonCredential {

	private final String token;

	public BearerTokenCredential(String token) {
		super(null);
		this.token = token;
	}

	public String getToken() {
		return token;
	}

}
