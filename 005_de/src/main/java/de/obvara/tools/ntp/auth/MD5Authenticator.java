/*
 * Supplies MD5 to the shared digest authenticator: the algorithm name, a 16-byte MAC length, and
 * the secret's raw bytes as the key.
 */
package de.obvara.tools.ntp.auth;

public class MD5Authenticator extends DigestAuthenticator {

	private byte[] key;

	/**
	 * ctor
	 */
	public MD5Authenticator() {
		super();
	}

	/**
	 * ctor
	 */
	public MD5Authenticator(int keyId, String secret) {
		super(keyId, secret);
	}

	@Override
	protected String getDigestAlgorithm() {
		return "MD5";
	}

	@Override
	protected byte[] getKey() {
		if (key == null) {
			// Built once, using the platform default charset, then cached, so a later setSecret
			// call does not change the key.
			this.key = getSecret().getBytes();
		}
		return key;
	}

	@Override
	protected int getMacLength() {
		return 16;
	}
}
