package de.obvara.security.device;

/**
 * A filter for instances of {@link IPrincipal}.
 * 
 * 
 */
public interface IPrincipalFilter {

	/**
	 * Returns true to keep the principal in the listing.
	 */
	public boolean accept(IPrincipal principal);
}
