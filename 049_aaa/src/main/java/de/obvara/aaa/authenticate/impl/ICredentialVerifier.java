package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.ICredential;

/**
 * Decides whether a credential proves the identity asked for in an authentication.
 */
public interface ICredentialVerifier {

	/**
	 * Returns silently if <em>credential</em> is accepted and throws otherwise. The verifier may
	 * record what it learned on <em>state</em>.
	 */
	public void verify(CommonAuthenticationState state, ICredential credential) throws AuthenticationException;

}
