/*
 * Configures the plain handler base for AES with a 256-bit key in ECB mode. As with the other ECB
 * handlers, there is no parameter algorithm, since ECB uses no initialisation vector.
 */
package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonCryptHandler;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

public class AES256ECBCryptHandler extends CommonCryptHandler {

	protected static final String KEY_ALGORITHM = "AES";

	/**
	 * PKCS5Padding always adds 1 to 16 bytes, so 15 bytes of input encrypt to 16, and 16 bytes
	 * encrypt to 32.
	 */
	private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

	public static final String OID = "2.16.840.1.101.3.4.1.41";

	public AES256ECBCryptHandler(CommonDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	public String getAlgorithmName() {
		return "AES-256 (ECB)";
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
		return 256;
	}
}
