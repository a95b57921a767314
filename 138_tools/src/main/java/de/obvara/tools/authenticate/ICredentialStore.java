package de.obvara.tools.authenticate;

/**
 * An {@link ICredentialProvider} that keeps credentials, so that a credential can be stored
 * for a scope and dropped when found wrong.
 */
public interface ICredentialStore extends ICredentialProvider {

	/**
	 * Forgets all credentials.
	 */
	public void clear();

	/**
	 * Forgets the credential kept for <code>scope</code>.
	 */
	public void removeCredential(ICredentialScope scope);

	/**
	 * Keeps <code>credential</code> for <code>scope</code>; null removes it.
	 */
	public void setCredential(ICredentialScope scope, ICredential credential);
}
