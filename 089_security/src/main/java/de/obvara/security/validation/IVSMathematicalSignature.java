package de.obvara.security.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;

public interface IVSMathematicalSignature extends IValidationState {

	/**
	 * @return the {@link AlgorithmSpec} which was applied to compute the hash.
	 */
	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec();

	/**
	 * The raw signature value bytes.
	 */
	public byte[] getSignature();

	/**
	 * @return the {@link AlgorithmSpec} to be used for signature
	 *         calculation/verification.
	 */
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec();
}
