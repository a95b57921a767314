package de.obvara.aaa.authenticate.api;

/**
 * An {@link ICredentialProvider} that keeps credentials, so that a credential found wrong can be
 * dropped.
 */
public interface ICredentialStore extends ICredentialProvider {

	/**
	 * Forget the credential kept for <em>scope</em>.
	 */
	public void removeCredential(ICredentialScope scope);

}
