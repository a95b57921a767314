/*
 * Configures the parameterized handler base for Serpent with a 128-bit key in CBC mode. The base
 * class reads the transformation, key size and algorithms from the getters, and the name and OID
 * label the choice.
 */
package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonParameterizedCryptHandler;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

public class Serpent128CBCCryptHandler extends CommonParameterizedCryptHandler {

	private static final String KEY_ALGORITHM = "Serpent";

	/**
	 * Serpent, like AES, has 16-byte blocks, so 20 bytes pad to 32.
	 */
	private static final String CIPHER_ALGORITHM = "Serpent/CBC/PKCS5Padding";

	public static final String OID = "1.3.6.1.4.1.11591.13.2.2";

	public Serpent128CBCCryptHandler(CommonDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		return "Serpent-128 (CBC)";
	}

	@Override
	public String getAlgorithmOID() {
		return OID;
	}

	@Override
	protected String getCipherAlgorithm() {
		return CIPHER_ALGORITHM;
	}

	@Override
	public String getKeyAlgorithm() {
		return KEY_ALGORITHM;
	}

	@Override
	public int getKeyLength() {
		return 128;
	}

	@Override
	protected String getParameterAlgorithm() {
		// There is no separate parameter constant here; the key algorithm name also serves as the
		// parameter algorithm.
		return KEY_ALGORITHM;
	}
}
