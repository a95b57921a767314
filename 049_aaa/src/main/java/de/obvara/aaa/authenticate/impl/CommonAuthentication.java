package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.IAuthentication;

/**
 * Base of {@link IAuthentication} implementations, which supply the authorities and the
 * authenticated flag.
 */
public abstract class CommonAuthentication implements IAuthentication {

	protected CommonAuthentication() {
		super();
	}

	@Override
	public String toString() {
		// Shows only how many authorities there are, not their ids; getAuthorities must not return
		// null here.
		return getClass().getSimpleName() + " [authenticated=" + isAuthenticated() + ", authorities="
				+ getAuthorities().size() + "]";
	}

}
