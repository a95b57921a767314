package de.obvara.aaa.authenticate.impl;

import java.security.Principal;

/**
 * Builds the principal that a successful authentication adds to the subject.
 */
public interface IPrincipalFactory {

	/**
	 * The principal for the verified authentication <em>state</em>, or null for none.
	 */
	public Principal createPrincipal(CommonAuthenticationState state) throws Exception;

}
