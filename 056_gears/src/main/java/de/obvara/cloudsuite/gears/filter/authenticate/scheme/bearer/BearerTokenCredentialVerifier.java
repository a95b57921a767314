package de.obvara.cloudsuite.gears.filter.authenticate.scheme.bearer;

import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.aaa.authenticate.impl.ICredentialVerifier;
import de.obvara.tools.attribute.Attribute;

/**
 * Checks the credential type, delegates the token check to subclasses, and records the token as
 * principal id once that check passes.
 */
public abstract class BearerTokenCredentialVerifier
		implements ICredentialVerifier {

	/**
	 * Key under which the verified token is stored in the authentication state.
	 */
	public static final Object ATTR_PRINCIPAL_ID = new Attribute(
			"principalId");

	/**
	 * Test the credential to have a valid token.
	 * 
	 * @param tokenCredential
	 *            The token credential to verify
	 * @throws AuthenticationFailed
	 *             The token is not valid for authentication.
	 */
	protected abstract void basicVerifiy(BearerTokenCredential tokenCredential)
			throws AuthenticationFailed;

	@Override
	public void verify(CommonAuthenticationState state,
			ICredential credential) throws AuthenticationException {
		// A null credential also fails here, since instanceof is false for null.
		if (!(credential instanceof BearerTokenCredential)) {
			throw new AuthenticationFailed(
					"authentication failed");
		}
		BearerTokenCredential tempCredential = (BearerTokenCredential) credential;
		// This must run before the attribute is set, so a rejected token never becomes a principal
		// id.
		basicVerifiy(tempCredential);
		// the token serves as the principal id
		state.setAttribute(ATTR_PRINCIPAL_ID, tempCredential.getToken());
	}

}
