/*
 * Configures the parameterized handler base for AES with a 128-bit key in OFB mode. The overridden
 * getters give the base class the transformation, key algorithm, key size in bits and parameter
 * algorithm, and the name and OID label the choice.
 */
package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonParameterizedCryptHandler;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

public class AES128OFBCryptHandler extends CommonParameterizedCryptHandler {

	/**
	 * OFB turns AES into a keystream that is XORed with the data, so no padding is needed and the
	 * output length matches the input.
	 */
	private static final String CIPHER_ALGORITHM = "AES/OFB/NoPadding";

	public static final String OID = "2.16.840.1.101.3.4.1.3";

	protected static final String KEY_ALGORITHM = "AES";

	protected static final String PARAMETER_ALGORITHM = "AES";

	public AES128OFBCryptHandler(CommonDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		return "AES-128 (OFB)";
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
		return PARAMETER_ALGORITHM;
	}
}
