package de.obvara.security.tl;

/**
 * Reference to another trusted list, with the identity data that signs it.
 */
public interface ITrustedListPointer extends IDigitalIdentitySupport {

	/**
	 * The location of the master/backup List can be retrieved from.
	 * 
	 * @return The location of the List.
	 */
	public String getLocation();

	/**
	 * Format of the list found at the location.
	 */
	public String getMimeType();
}
