/*
 * Configures the parameterized handler base for RC2 in CBC mode with a 40-bit key. RC2 is used as
 * both key and parameter algorithm, and the base class reads everything through the overridden
 * getters.
 */
package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonParameterizedCryptHandler;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

public class RC240CBCCryptHandler extends CommonParameterizedCryptHandler {

	private static final String PARAMETER_ALGORITHM = "RC2";

	private static final String KEY_ALGORITHM = "RC2";

	/**
	 * RC2 has 8-byte blocks, so PKCS5Padding turns 20 bytes into 24, and exactly 8 bytes into 16.
	 */
	private static final String CIPHER_ALGORITHM = "RC2/CBC/PKCS5Padding";

	public static final String OID = "1.2.840.113549.3.2";

	public RC240CBCCryptHandler(CommonDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		return "RC2-40 (CBC)";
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
		// The value is in bits, as in the other handlers, so 40 means a 5-byte key.
		return 40;
	}

	@Override
	protected String getParameterAlgorithm() {
		return PARAMETER_ALGORITHM;
	}
}
