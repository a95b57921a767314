package de.obvara.security.standard.validation.commonpki;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.PublicKey;

/**
 * Creates the {@link ISignatureAlgorithmInfo} for the key of a certificate; keys of families
 * without own info type get none.
 */
public class SignatureAlgorithmInfoFactory {

	/**
	 * get() always returns this one instance. Callers never get a new factory from it.
	 */
	private static final SignatureAlgorithmInfoFactory Active = new SignatureAlgorithmInfoFactory();

	public static SignatureAlgorithmInfoFactory get() {
		return Active;
	}

	protected SignatureAlgorithmInfoFactory() {
		super();
	}

	/**
	 * The info for the public key of <code>certificate</code>; null if there is no key or its
	 * algorithm family has no info type.
	 */
	public ISignatureAlgorithmInfo createInfo(IX509PublicKeyCertificate certificate) {
		// A null certificate is treated like a certificate without a public key.
		PublicKey publicKey = certificate == null ? null : certificate.getPublicKey();
		if (publicKey == null) {
			return null;
		}
		// Case is ignored, so "rsa" and "RSA" both match. EC, DSA and all other key families fall
		// through to null.
		if ("RSA".equalsIgnoreCase(publicKey.getAlgorithm())) { //$NON-NLS-1$
			return new RSASignatureAlgorithmInfo(publicKey);
		}
		return null;
	}
}
