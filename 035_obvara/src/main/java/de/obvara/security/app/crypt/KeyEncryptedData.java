/*
 * Extends encrypted data with a symmetric key byte array fixed at construction. The four-argument
 * constructor also stores algorithm parameters through the inherited setter. The name and key
 * agreement remain settable afterwards.
 */
package de.obvara.security.app.crypt;

import de.obvara.tools.locator.ILocator;

/**
 * Default implementation of an {@link IKeyEncryptedData}
 * 
 *
 */
public class KeyEncryptedData extends EncryptedData
		implements IKeyEncryptedData {

	private byte[] key;

	public KeyEncryptedData(ILocator pLocator, String pAlgorithmOID, byte[] pKey) {
		super(pLocator, pAlgorithmOID);
		key = pKey;
	}

	public KeyEncryptedData(ILocator pLocator, String pAlgorithmOID, byte[] pKey,
			byte[] pAlgorithmParams) {
		this(pLocator, pAlgorithmOID, pKey);
		setAlgorithmParameters(pAlgorithmParams);
	}

	@Override
	public byte[] getKey() {
		return key;
	}
}
