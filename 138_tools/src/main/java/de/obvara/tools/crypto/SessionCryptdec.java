package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps {@link Secret} values encrypted in memory with a random AES key that
 * lives only as long as this virtual machine.
 */
class SessionCryptdec implements ICryptdec {

	public static final String ID = "session"; //$NON-NLS-1$

	private static final int IV_LENGTH = 12;

	private static final int TAG_BITS = 128;

	private static SessionCryptdec active;

	/**
	 * The key is created on first use and then shared for the whole VM, so bytes encrypted here
	 * cannot be decrypted after a restart.
	 */
	static synchronized SessionCryptdec get() {
		if (active == null) {
			try {
				KeyGenerator generator = KeyGenerator.getInstance("AES"); //$NON-NLS-1$
				// 128 bit AES key.
				generator.init(128, random);
				active = new SessionCryptdec(generator.generateKey());
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return active;
	}

	private static final SecureRandom random = new SecureRandom();

	private final SecretKey key;

	private SessionCryptdec(SecretKey key) {
		super();
		this.key = key;
	}

	@Override
	public byte[] decrypt(byte[] bytes) throws GeneralSecurityException {
		// The input is a 12 byte IV followed by the ciphertext and a 16 byte GCM tag; anything
		// shorter cannot even hold the IV. Altered data fails in doFinal because the tag does not
		// match.
		if (bytes.length < IV_LENGTH) {
			throw new GeneralSecurityException("invalid data"); //$NON-NLS-1$
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //$NON-NLS-1$
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS,
				bytes, 0, IV_LENGTH));
		return cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
	}

	@Override
	public byte[] encrypt(byte[] bytes) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV on every call, since GCM must not use an IV twice with the same key.
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //$NON-NLS-1$
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS,
				iv));
		byte[] encrypted = cipher.doFinal(bytes);
		// The IV is written first, then ciphertext plus tag: 5 plain bytes give 12 + 5 + 16 = 33
		// bytes.
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return result;
	}

	@Override
	public String getId() {
		return ID;
	}
}
