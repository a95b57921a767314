package de.obvara.aaa.authenticate.api;

import de.obvara.aaa.authenticate.impl.ThreadLocalAuthenticationProvider;
import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Holds the {@link IAuthentication} of the current execution context. Without another
 * registration the identity is kept per thread.
 */
@ServiceImplementation(ThreadLocalAuthenticationProvider.class)
public interface IAuthenticationProvider {

	/**
	 * The current authentication, null if none has been set.
	 */
	public IAuthentication getAuthentication();

	/**
	 * Replace the current authentication; null removes it.
	 */
	public void setAuthentication(IAuthentication state);

}
