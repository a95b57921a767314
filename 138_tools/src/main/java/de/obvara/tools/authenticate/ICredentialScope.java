package de.obvara.tools.authenticate;

/**
 * Where a credential is to be used, e.g. a host and port; an {@link ICredentialProvider}
 * selects credentials by scope.
 */
public interface ICredentialScope {

	/**
	 * The kind of credential asked for in this scope.
	 */
	public ICredentialSpec getCredentialSpec();

	/**
	 * The text shown to the user when asking for a credential for this scope.
	 */
	public String getPrompt();

	/**
	 * How well <code>other</code> fits this scope: -1 if it does not fit at all, otherwise a
	 * score that grows with the number of matching details.
	 */
	public int match(ICredentialScope other);
}
