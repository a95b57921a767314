package de.obvara.security.standard.validation.commonpki;

import java.io.IOException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Signature algorithm facts of an RSA key: its modulus length.
 */
public class RSASignatureAlgorithmInfo implements ISignatureAlgorithmInfo {

	private final PublicKey publicKey;

	public RSASignatureAlgorithmInfo(PublicKey publicKey) {
		super();
		this.publicKey = publicKey;
	}

	/**
	 * The key size in bits (the length of the modulus).
	 * 
	 * @throws IOException if the key is no readable RSA key
	 */
	public int getKeySize() throws IOException {
		// instanceof is false for null, so a missing key also ends here.
		if (!(publicKey instanceof RSAPublicKey)) {
			throw new IOException("not an RSA public key"); //$NON-NLS-1$
		}
		// Leading zero bits are not counted. A 2048-bit modulus gives 2048, and a 1024-bit one
		// gives 1024.
		return ((RSAPublicKey) publicKey).getModulus().bitLength();
	}
}
