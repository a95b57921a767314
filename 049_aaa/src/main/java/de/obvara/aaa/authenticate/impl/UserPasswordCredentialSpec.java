package de.obvara.aaa.authenticate.impl;

/**
 * Asks for a {@link UserPasswordCredential}.
 */
public class UserPasswordCredentialSpec extends CommonCredentialSpec {

	public UserPasswordCredentialSpec() {
		// No label is given, so a state for this spec presents a null label.
		super(null);
	}

}
