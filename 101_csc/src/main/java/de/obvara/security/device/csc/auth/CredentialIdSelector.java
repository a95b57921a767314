package de.obvara.security.device.csc.auth;

/**
 * Accepts the credential with a given id.
 */
public class CredentialIdSelector implements CredentialSelector {

	private final String credentialId;

	public CredentialIdSelector(String credentialId) {
		this.credentialId = credentialId;
	}

	@Override
	public boolean matches(Credential credential) {
		// This is an exact, case-sensitive match. A null selector id throws NullPointerException
		// here.
		return credentialId.equals(credential.getId());
	}

	@Override
	public String toString() {
		return "credential id " + credentialId;
	}

}
