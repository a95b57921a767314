package de.obvara.tr3110.pace;

import de.obvara.tools.collection.ByteArrayTools;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The key derivation function of PACE with AES-128 (TR-03110): keys from SHA-1, secure messaging
 * with AES-CBC (IV = AES(key, SSC)) and AES-CMAC over SSC and data.
 */
public class KeyDerivationFunctionAES128 extends KeyDerivationFunction {

	protected static final String CIPHER_AES_CBC_NO_PADDING = "AES/CBC/NoPadding";

	protected static final String CIPHER_AES_ECB_NO_PADDING = "AES/ECB/NoPadding";

	protected static final String KEY_AES = "AES";

	protected static final String MAC_AES_CMAC = "AESCMAC";

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	private final String digestAlgorithm;

	private final int keyLength;

	public KeyDerivationFunctionAES128() throws GeneralSecurityException {
		// 16-byte AES keys taken from the 20-byte SHA-1 digest.
		this(16, "SHA-1");
	}

	/**
	 * A function for AES keys of <code>keyLength</code> bytes, derived with
	 * <code>digestAlgorithm</code>; fails if AES is not available.
	 */
	protected KeyDerivationFunctionAES128(int keyLength, String digestAlgorithm)
			throws GeneralSecurityException {
		this.keyLength = keyLength;
		this.digestAlgorithm = digestAlgorithm;
		// Fails at construction, not during secure messaging, when AES-CBC or the digest is
		// unavailable.
		Cipher.getInstance(CIPHER_AES_CBC_NO_PADDING);
		MessageDigest.getInstance(digestAlgorithm);
	}

	/**
	 * The cipher with key <code>keyEnc</code> whose IV is the send sequence counter
	 * <code>ssc</code> encrypted with that key.
	 */
	@Override
	public Cipher createCipher(int mode, byte[] ssc, byte[] keyEnc)
			throws GeneralSecurityException {
		SecretKeySpec key = new SecretKeySpec(keyEnc, KEY_AES);
		Cipher ecb = Cipher.getInstance(CIPHER_AES_ECB_NO_PADDING);
		ecb.init(Cipher.ENCRYPT_MODE, key);
		// With NoPadding, ssc must be exactly one 16-byte block, or doFinal throws.
		byte[] iv = ecb.doFinal(ssc);
		Cipher cipher = Cipher.getInstance(CIPHER_AES_CBC_NO_PADDING);
		// CBC without padding: callers must pad the data to whole 16-byte blocks.
		cipher.init(mode, key, new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * The AES-CMAC with key <code>keyMac</code>; the caller (secure messaging) feeds the send
	 * sequence counter <code>ssc</code> and the padded data and keeps the first 8 bytes.
	 */
	@Override
	public Mac createMac(byte[] ssc, byte[] keyMac) throws GeneralSecurityException {
		// CMAC is requested from the Bouncy Castle provider directly, independent of the installed
		// providers.
		Mac mac = Mac.getInstance(MAC_AES_CMAC, PROVIDER);
		mac.init(new SecretKeySpec(keyMac, KEY_AES));
		return mac;
	}

	@Override
	public byte[] deriveKey(byte[] seed, byte[] nonce, int counter)
			throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
		digest.update(seed);
		if (nonce != null) {
			digest.update(nonce);
		}
		// Counter as 4 bytes big-endian, e.g. 1 gives 00 00 00 01. The digest input is seed, then
		// the nonce if present, then the counter.
		digest.update(ByteArrayTools.toBytesBigEndian(counter, 4));
		byte[] rawKey = digest.digest();
		byte[] key = new byte[keyLength];
		// Keeps the first keyLength bytes of the digest.
		System.arraycopy(rawKey, 0, key, 0, keyLength);
		return key;
	}

	@Override
	public int getCipherBlockLength() {
		// AES block size, 16 bytes for every key length.
		return 16;
	}

	@Override
	public int getMacBlockLength() {
		return 16;
	}

}
