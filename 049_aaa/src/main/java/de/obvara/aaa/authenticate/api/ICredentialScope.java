package de.obvara.aaa.authenticate.api;

/**
 * Where a credential is to be used, e.g. a host and port; an {@link ICredentialProvider} selects
 * credentials by scope.
 */
public interface ICredentialScope {

	/**
	 * How well <em>other</em> fits this scope: -1 if it does not fit at all, otherwise a score
	 * that grows with the number of matching details.
	 */
	public int match(ICredentialScope other);

}
