package de.obvara.security.device.session.app;

import de.obvara.security.device.session.device.SessionSecurityApplicationFactory;
import de.obvara.tools.functor.IArgs;

/**
 * A Factory that will be used to create {@link SessionAuthenticator} instances
 * from a given {@link Args} descriptor.
 */
public class SessionAuthenticatorFactory extends
		SessionSecurityApplicationFactory<SessionAuthenticator> {

	/**
	 * Always returns null, so callers get no instance from this factory.
	 */
	@Override
	protected SessionAuthenticator basicCreateInstance(IArgs args) {
		// not yet implemented
		return null;
	}

	/**
	 * Raw class token; the generic parameter is not expressed.
	 */
	public Class<SessionAuthenticator> getResultType() {
		return SessionAuthenticator.class;
	}

}
