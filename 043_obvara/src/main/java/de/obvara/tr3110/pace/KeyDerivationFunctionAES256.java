package de.obvara.tr3110.pace;

import java.security.GeneralSecurityException;

/**
 * The key derivation function of PACE with AES-256 (TR-03110): keys from SHA-256, secure
 * messaging as with AES-128.
 */
public class KeyDerivationFunctionAES256 extends KeyDerivationFunctionAES128 {

	public KeyDerivationFunctionAES256() throws GeneralSecurityException {
		// 32 bytes is an AES-256 key, and exactly one full SHA-256 digest.
		super(32, "SHA-256");
	}

}
