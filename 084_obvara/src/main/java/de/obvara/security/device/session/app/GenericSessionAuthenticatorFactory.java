/*
 * Names SessionAuthenticator as the result type of a generic session application factory; its
 * basicCreateInstance builds no authenticator and returns null to its caller.
 */
package de.obvara.security.device.session.app;

import de.obvara.security.device.session.device.GenericSessionSecurityApplicationFactory;
import de.obvara.tools.functor.IArgs;

public class GenericSessionAuthenticatorFactory extends
		GenericSessionSecurityApplicationFactory<SessionAuthenticator> {

	@Override
	protected SessionAuthenticator basicCreateInstance(IArgs args) {
		// TODO not yet implemented
		return null;
	}

	@Override
	public Class<SessionAuthenticator> getResultType() {
		return SessionAuthenticator.class;
	}

}
