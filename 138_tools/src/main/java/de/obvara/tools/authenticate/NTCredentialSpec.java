package de.obvara.tools.authenticate;

/**
 * Asks for an {@link NTCredential}, a user and password within a Windows domain.
 */
public class NTCredentialSpec extends UserPasswordCredentialSpec {

	/**
	 * Adds no state; the subclass alone marks the request as one for a domain credential.
	 */
	public NTCredentialSpec() {
		super();
	}

}
