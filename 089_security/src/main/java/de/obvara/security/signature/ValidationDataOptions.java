/*
 * Holds an immutable pair of revocation-info depth and revocation-info type that tells callers
 * whether validation data should be added, and which kind. The three constants combine each depth
 * with the ANY type. The is-methods turn the pair into yes/no answers: depth NONE means no
 * validation data, while the CRL and OCSP questions are delegated to the type value.
 */
package de.obvara.security.signature;

public class ValidationDataOptions {

	public static final ValidationDataOptions NONE = new ValidationDataOptions(
			RevocationInfoDepth.NONE, RevocationInfoType.ANY);

	public static final ValidationDataOptions SIGNER = new ValidationDataOptions(
			RevocationInfoDepth.SIGNER, RevocationInfoType.ANY);

	public static final ValidationDataOptions ALL = new ValidationDataOptions(
			RevocationInfoDepth.ALL, RevocationInfoType.ANY);

	private final RevocationInfoDepth revocationInfoDepth;

	private final RevocationInfoType revocationInfoType;

	public ValidationDataOptions(RevocationInfoDepth revocationInfoDepth,
			RevocationInfoType revocationInfoType) {
		super();
		// Both values are rejected when null here, so the is-methods can compare and call them
		// without their own null checks.
		if (revocationInfoDepth == null) {
			throw new IllegalArgumentException("'revocationInfoDepth' cannot be null");
		}
		if (revocationInfoType == null) {
			throw new IllegalArgumentException("'revocationInfoType' cannot be null");
		}
		this.revocationInfoDepth = revocationInfoDepth;
		this.revocationInfoType = revocationInfoType;
	}

	public RevocationInfoDepth getRevocationInfoDepth() {
		return revocationInfoDepth;
	}

	public RevocationInfoType getRevocationInfoType() {
		return revocationInfoType;
	}

	public boolean isAddRevocationInfoDepthAll() {
		return revocationInfoDepth == RevocationInfoDepth.ALL;
	}

	public boolean isAddRevocationInfoDepthSigner() {
		return revocationInfoDepth == RevocationInfoDepth.SIGNER;
	}

	public boolean isAddRevocationInfoTypeCrl() {
		return revocationInfoType.isCrl();
	}

	public boolean isAddRevocationInfoTypeOcsp() {
		return revocationInfoType.isOcsp();
	}

	public boolean isAddValidationData() {
		return revocationInfoDepth != RevocationInfoDepth.NONE;
	}

}
