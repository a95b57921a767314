/*
 * Runs once after construction and registers three password-based cipher factories, tagged v1, v2
 * and v3, with the shared CryptoEnvironment, all built from one secret. The v1 factory becomes the
 * default for decryption and v3 the default for encryption, while v2 is only registered. Any
 * exception ends installation, and the finally block clears the arrays then held in salt and iv.
 */
package com.rentatix.security.environment;

import de.obvara.tools.crypto.CryptoEnvironment;
import de.obvara.tools.crypto.DynamicPBAES128CryptdecFactory;
import de.obvara.tools.crypto.PBAES128CryptdecFactory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Arrays;

import javax.annotation.PostConstruct;

public class CryptoInstaller {

	private static final ILogger Log = PACKAGE.Log;

	@PostConstruct
	public void install() {
		byte[] salt = null;
		byte[] iv = null;
		try {
			Secret secret = Secret.hide("<password>".toCharArray());
			salt = new byte[8];
			iv = new byte[16];

			PBDesCryptdecFactory legacyDes = new PBDesCryptdecFactory("v1", iv,
					secret, salt, 19);
			CryptoEnvironment.get().registerCryptdecFactory(legacyDes);
			// Decryption and encryption defaults are set separately: reading falls back to v1,
			// while the encryption default is set to v3 further down.
			CryptoEnvironment.get().setDefaultCryptdecFactoryDecrypt(legacyDes);

			PBAES128CryptdecFactory legacyAES = new PBAES128CryptdecFactory(
					"v2", iv, secret, salt, 19);
			CryptoEnvironment.get().registerCryptdecFactory(legacyAES);

			// The v3 factory gets its own 16-byte salt array, while v1 and v2 share the 8-byte one
			// created above.
			salt = new byte[16];
			DynamicPBAES128CryptdecFactory aes = new DynamicPBAES128CryptdecFactory(
					"v3", secret, salt, 10000);
			CryptoEnvironment.get().registerCryptdecFactory(aes);
			CryptoEnvironment.get().setDefaultCryptdecFactoryEncrypt(aes);
		} catch (Exception e) {
			// installation failures are ignored
		} finally {
			Arrays.fill(salt, (byte) 0);
			Arrays.fill(iv, (byte) 0);
		}
	}
}
