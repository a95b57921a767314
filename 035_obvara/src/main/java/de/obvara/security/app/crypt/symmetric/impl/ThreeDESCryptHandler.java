/*
 * Configures the parameterized handler base for triple DES (DESede) in CBC mode, using DESede as
 * both key and parameter algorithm. Unlike the other handlers, its display name does not include
 * the mode.
 */
package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonParameterizedCryptHandler;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

public class ThreeDESCryptHandler extends CommonParameterizedCryptHandler {

	private static final String PARAMETER_ALGORITHM = "DESede";

	private static final String KEY_ALGORITHM = "DESede";

	/**
	 * DESede has 8-byte blocks, so PKCS5Padding turns 20 bytes into 24, and exactly 16 bytes into
	 * 24.
	 */
	private static final String CIPHER_ALGORITHM = "DESede/CBC/PKCS5Padding";

	public static final String OID = "1.2.840.113549.3.7";

	public ThreeDESCryptHandler(CommonDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		return "3DES";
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
		// The value is in bits: 192 bits is the 24-byte DESede key, made of three 8-byte DES keys
		// including their parity bits.
		return 192;
	}

	@Override
	protected String getParameterAlgorithm() {
		return PARAMETER_ALGORITHM;
	}
}
