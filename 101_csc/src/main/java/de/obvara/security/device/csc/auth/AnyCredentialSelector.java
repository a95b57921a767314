package de.obvara.security.device.csc.auth;

/**
 * Accepts every credential, so the first one the service lists is used.
 */
public class AnyCredentialSelector implements CredentialSelector {

	@Override
	public boolean matches(Credential credential) {
		// This never rejects a credential, so the choice rests on the listing order alone.
		return true;
	}

	@Override
	public String toString() {
		return "any credential";
	}

}
