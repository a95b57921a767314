/*
 * Contract for an IdP sign-in strategy: authenticate returns the raw token bytes that the IdP
 * sends back.
 */
package de.obvara.security.device.pronext.client;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

public interface IProNEXTAuthenticator {

	byte[] authenticate(IArgs authenticationData) throws SecurityApplicationException, IOException;

	/**
	 *
	 * @return `true` if the authenticator is available.
	 */
	boolean isAvailable();
}
