// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside and is not reached here.
package de.galrovex.signme.api.v2;

import de.galrovex.signme.api.v2.gen.SignMeException;

import javax.net.ssl.SSLContext;

/**
 * Creates the client of a sign-me service account. This stand-in has no service to talk to: a
 * login fails.
 */
public final class SignMeApiV2Client {

	public static SignMeApiV2Ext get(String address, String username, String password, SSLContext sslContext) {
		return (partnerUser, partnerPassword, partnerRole) -> {
			throw new SignMeException("sign-me service " + address + " not available (stand-in client)");
		};
	}

	private SignMeApiV2Client() {
	}
}
