package de.obvara.aaa.authenticate.api;

import java.util.Collection;

/**
 * The identity the current code runs for, as handed out by the {@link IAuthenticationProvider}.
 */
public interface IAuthentication {

	/**
	 * The authorities granted to this identity; empty, never null, when there are none.
	 */
	public Collection<? extends IAuthority> getAuthorities();

	/**
	 * True if the identity has been proven.
	 */
	public boolean isAuthenticated();

}
