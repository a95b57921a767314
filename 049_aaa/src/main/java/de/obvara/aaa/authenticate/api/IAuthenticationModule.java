package de.obvara.aaa.authenticate.api;

import javax.security.auth.Subject;

/**
 * A way to authenticate (password, PIN, smartcard, ...); it creates one
 * {@link IAuthenticationContext} per authentication.
 */
public interface IAuthenticationModule {

	/**
	 * Create a context that authenticates <em>subject</em>; with null a new subject is used.
	 */
	public IAuthenticationContext createContext(Subject subject);

}
