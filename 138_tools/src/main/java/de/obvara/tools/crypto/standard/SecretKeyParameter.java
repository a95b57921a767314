package de.obvara.tools.crypto.standard;

import de.obvara.tools.crypto.api.ICipherParameter;

/**
 * An {@link ICipherParameter} with a plain key and IV. The arrays are used
 * as they are, not copied.
 */
public class SecretKeyParameter implements ICipherParameter {

	private final byte[] iv;

	private final byte[] key;

	public SecretKeyParameter(byte[] iv, byte[] key) {
		super();
		this.iv = iv;
		this.key = key;
	}

	@Override
	public byte[] getIv() {
		return iv;
	}

	@Override
	public byte[] getKey() {
		return key;
	}
}
