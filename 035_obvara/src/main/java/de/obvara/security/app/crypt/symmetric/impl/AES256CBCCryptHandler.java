/*
 * Configures the parameterized handler base for AES with a 256-bit key in CBC mode. The base class
 * reads the transformation, key algorithm, key size and parameter algorithm from these overrides,
 * and the name and OID identify the choice.
 */
package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonParameterizedCryptHandler;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

public class AES256CBCCryptHandler extends CommonParameterizedCryptHandler {

	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

	public static final String OID = "2.16.840.1.101.3.4.1.42";

	protected static final String KEY_ALGORITHM = "AES";

	protected static final String PARAMETER_ALGORITHM = "AES";

	public AES256CBCCryptHandler(CommonDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		return "AES-256 (CBC)";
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
		// The value is in bits, so 256 means a 32-byte AES key. The 16-byte block, and therefore
		// the padded length, is the same as for the shorter keys.
		return 256;
	}

	@Override
	protected String getParameterAlgorithm() {
		return PARAMETER_ALGORITHM;
	}
}
