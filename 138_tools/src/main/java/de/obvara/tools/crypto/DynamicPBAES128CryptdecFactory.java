package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * An {@link ICryptdecFactory} for AES-128 (CBC, PKCS5 padding) with a key
 * derived from a password by PBKDF2 (HMAC SHA-256) and a random IV for each
 * encryption, stored in front of the encrypted data.
 */
public class DynamicPBAES128CryptdecFactory implements ICryptdecFactory {

	/**
	 * An {@link ICryptdec} with a fixed key and a random IV per encryption.
	 */
	protected static class Cryptdec implements ICryptdec {

		/**
		 * The AES block size. The IV is the first 16 bytes of every encrypted value.
		 */
		private static final int IV_LENGTH = 16;

		private static final SecureRandom RANDOM = new SecureRandom();

		private final String id;

		private final SecretKey key;

		protected Cryptdec(String id, SecretKey key) {
			super();
			this.id = id;
			this.key = key;
		}

		@Override
		public byte[] decrypt(byte[] bytes) throws GeneralSecurityException {
			// Data shorter than the IV can not have been made by encrypt.
			if (bytes.length < IV_LENGTH) {
				throw new GeneralSecurityException("invalid data"); //$NON-NLS-1$
			}
			Cipher cipher = Cipher
					.getInstance(PBAES128CryptdecFactory.TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes,
					0, IV_LENGTH));
			return cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
		}

		@Override
		public byte[] encrypt(byte[] bytes) throws GeneralSecurityException {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher
					.getInstance(PBAES128CryptdecFactory.TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			// The result is the IV followed by the ciphertext. 5 plain bytes pad to 16, so 32
			// bytes come out; 16 plain bytes give 48.
			byte[] encrypted = cipher.doFinal(bytes);
			byte[] result = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, result, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return result;
		}

		@Override
		public String getId() {
			return id;
		}
	}

	private final String id;

	private final Secret password;

	private final byte[] salt;

	private final int iterations;

	public DynamicPBAES128CryptdecFactory(String id, Secret password,
			byte[] salt, int iterations) {
		super();
		this.id = id;
		this.password = password;
		// Copied, so later changes to the caller's array do not change the key.
		this.salt = salt.clone();
		this.iterations = iterations;
	}

	@Override
	public ICryptdec createCryptdec() throws GeneralSecurityException {
		// Every call runs the full key derivation again, with all iterations.
		return new Cryptdec(id, PBAES128CryptdecFactory.deriveKey(password,
				salt, iterations));
	}

	@Override
	public String getId() {
		return id;
	}
}
