/*
 * Supplies SHA1 to the shared digest authenticator: the algorithm name, a 20-byte MAC length, and
 * a key derived from the secret by HexTools.hexStringToBytes.
 */
package de.obvara.tools.ntp.auth;

import de.obvara.tools.hex.HexTools;

public class SHA1Authenticator extends DigestAuthenticator {

	private byte[] key;

	/**
	 * ctor
	 */
	public SHA1Authenticator() {
		super();
	}

	/**
	 * ctor
	 */
	public SHA1Authenticator(int keyId, String secret) {
		super(keyId, secret);
	}

	@Override
	protected String getDigestAlgorithm() {
		return "SHA1";
	}

	@Override
	protected byte[] getKey() {
		if (key == null) {
			// Unlike the MD5 key, this one is not the secret's raw bytes; it is computed once and
			// cached.
			this.key = HexTools.hexStringToBytes(getSecret());
		}
		return key;
	}

	@Override
	protected int getMacLength() {
		return 20;
	}

}
