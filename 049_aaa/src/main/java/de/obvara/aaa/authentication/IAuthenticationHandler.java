package de.obvara.aaa.authentication;

import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialSpec;

/**
 * An object that may demand authentication and checks the credential it is given.
 */
public interface IAuthenticationHandler {

	/**
	 * Authenticate with the given credential.
	 * 
	 * @param credential
	 * @throws AuthenticationException
	 *             when the credential is not accepted
	 */
	public void authenticate(ICredential credential) throws AuthenticationException;

	/**
	 * @return The kind of credential expected, or null if none is known
	 */
	public ICredentialSpec getCredentialSpec();

	/**
	 * @return true if {@link #authenticate(ICredential)} must succeed before going on
	 */
	public boolean isAuthenticationRequired();
}
