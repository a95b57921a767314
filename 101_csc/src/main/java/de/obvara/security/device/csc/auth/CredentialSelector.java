package de.obvara.security.device.csc.auth;

/**
 * Chooses the signing credential among those the CSC service lists for a user account.
 */
public interface CredentialSelector {

	/**
	 * <code>true</code> if <code>credential</code> is the one to be used.
	 *
	 * @param credential the candidate
	 * @return <code>true</code> if the candidate is accepted
	 */
	boolean matches(Credential credential);

}
