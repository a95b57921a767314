package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.api.ICredentialSpec;

/**
 * Common {@link ICredential}: remembers the spec it was created for (may be null).
 */
public class CommonCredential implements ICredential {

	/**
	 * May be null; UserPasswordCredential and its subclasses always pass null here.
	 */
	private final ICredentialSpec credentialSpec;

	public CommonCredential(ICredentialSpec credentialSpec) {
		super();
		this.credentialSpec = credentialSpec;
	}

	public ICredentialSpec getCredentialSpec() {
		return credentialSpec;
	}

}
