package de.obvara.aaa.authenticate.impl;

/**
 * Asks for an {@link NTCredential}, a user and password within a Windows domain.
 */
public class NTCredentialSpec extends UserPasswordCredentialSpec {

	/**
	 * Adds no state; the label stays null as in UserPasswordCredentialSpec.
	 */
	public NTCredentialSpec() {
		super();
	}

}
