package de.obvara.tr3110.pace;

import java.security.GeneralSecurityException;

/**
 * The key derivation function of PACE with AES-192 (TR-03110): keys from SHA-256, secure
 * messaging as with AES-128.
 */
public class KeyDerivationFunctionAES192 extends KeyDerivationFunctionAES128 {

	public KeyDerivationFunctionAES192() throws GeneralSecurityException {
		// 24-byte keys from the first 24 of SHA-256's 32 digest bytes.
		super(24, "SHA-256");
	}

}
