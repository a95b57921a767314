package de.obvara.security.method.ers.validation;

/**
 * Renewal state for a chain whose hash tree was rebuilt.
 */
public interface IVSHashtreeRenewal extends IVSRenewal {

	/**
	 * The digest algorithm used to hash the data to be protected.
	 * 
	 * 
	 * @return The algorithm as an OID string
	 */
	String getDigestAlgorithm();
}
