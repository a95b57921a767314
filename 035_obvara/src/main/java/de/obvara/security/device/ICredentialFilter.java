package de.obvara.security.device;

/**
 * Filter criteria for selecting a subset of
 * {@link ICredential}s.
 * 
 * 
 */
public interface ICredentialFilter {

	/**
	 * Returns true to keep the credential in the listing.
	 */
	public boolean accept(ICredential credential);

}
