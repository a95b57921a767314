package de.obvara.security.device.pkcs11.app;

/**
 * How to handle a PKCS#11 RSA signing operation.
 */
public enum RsaSignatureEncoding {
	/**
	 * Plain RSA signatures.
	 */
	RSA,
	/**
	 * RSA signatures with PSS padding.
	 */
	RSAPSS;

	/**
	 * Matching ignores case, hyphens and underscores, e.g. "rsa-pss" becomes "rsapss", which
	 * equals RSAPSS ignoring case.
	 */
	public static RsaSignatureEncoding fromName(String name) {
		String normalizedName = name.replaceAll("[-_]", ""); // NON-NLS
		for (RsaSignatureEncoding candidate : values()) {
			if (normalizedName.equalsIgnoreCase(candidate.name())) {
				return candidate;
			}
		}
		// Unknown names are rejected rather than falling back to a default.
		throw new IllegalArgumentException("Unknown RSA signature encoding"); // NON-NLS
	}
}
