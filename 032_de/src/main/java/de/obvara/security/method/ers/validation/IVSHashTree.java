package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IValidationState;

/**
 * Validation state of the hash tree that links the data to an archive timestamp.
 */
public interface IVSHashTree extends IValidationState {

	/**
	 * The digest algorithm used to hash the data to be protected.
	 * 
	 * 
	 * @return The algorithm as an OID string
	 */
	String getDigestAlgorithm();
}
