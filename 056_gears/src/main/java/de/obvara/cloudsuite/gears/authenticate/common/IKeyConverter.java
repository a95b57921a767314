package de.obvara.cloudsuite.gears.authenticate.common;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;

/**
 * Derives the lookup key (for example a user or entity name) from a credential.
 */
public interface IKeyConverter {

	/**
	 * The key of <em>credential</em>; fails when the credential is not of the expected kind.
	 */
	public String createKey(ICredential credential) throws AuthenticationFailed;

}
