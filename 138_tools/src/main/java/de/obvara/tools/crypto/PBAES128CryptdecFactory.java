package de.obvara.tools.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An {@link ICryptdecFactory} for AES-128 (CBC, PKCS5 padding) with a key
 * derived from a password by PBKDF2 (HMAC SHA-256) and a fixed IV.
 */
public class PBAES128CryptdecFactory implements ICryptdecFactory {

	/**
	 * An {@link ICryptdec} with a fixed key and IV.
	 */
	protected static class Cryptdec implements ICryptdec {

		private final String id;

		private final SecretKey key;

		private final byte[] iv;

		protected Cryptdec(String id, SecretKey key, byte[] iv) {
			super();
			this.id = id;
			this.key = key;
			// The factory's own IV array is shared with every cryptdec it creates; it is never
			// written.
			this.iv = iv;
		}

		@Override
		public byte[] decrypt(byte[] bytes) throws GeneralSecurityException {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Unlike DynamicPBAES128CryptdecFactory, no IV is stored in the output; both sides use
			// the fixed IV.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			return cipher.doFinal(bytes);
		}

		@Override
		public byte[] encrypt(byte[] bytes) throws GeneralSecurityException {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			return cipher.doFinal(bytes);
		}

		@Override
		public String getId() {
			return id;
		}
	}

	/**
	 * Also used by DynamicPBAES128CryptdecFactory, so both factories share one cipher setup.
	 */
	protected static final String TRANSFORMATION = "AES/CBC/PKCS5Padding"; //$NON-NLS-1$

	protected static final int KEY_BITS = 128;

	/**
	 * The AES key derived from {@code password}.
	 * 
	 * @param password
	 * @param salt
	 * @param iterations
	 * @return The AES key
	 * @throws GeneralSecurityException
	 */
	protected static SecretKey deriveKey(Secret password, byte[] salt,
			int iterations) throws GeneralSecurityException {
		// The plain password chars, the key spec and the derived bytes are cleared in the finally
		// blocks once the key object exists. SecretKeySpec keeps its own copy of the bytes.
		char[] chars = password.getChars();
		PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, KEY_BITS);
		try {
			SecretKeyFactory factory = SecretKeyFactory
					.getInstance("PBKDF2WithHmacSHA256"); //$NON-NLS-1$
			byte[] encoded = factory.generateSecret(spec).getEncoded();
			try {
				return new SecretKeySpec(encoded, "AES"); //$NON-NLS-1$
			} finally {
				Arrays.fill(encoded, (byte) 0);
			}
		} finally {
			spec.clearPassword();
			Arrays.fill(chars, ' ');
		}
	}

	private final String id;

	private final byte[] iv;

	private final Secret password;

	private final byte[] salt;

	private final int iterations;

	public PBAES128CryptdecFactory(String id, byte[] iv, Secret password,
			byte[] salt, int iterations) {
		super();
		this.id = id;
		// Copied, so the caller's arrays can be changed or cleared without effect.
		this.iv = iv.clone();
		this.password = password;
		this.salt = salt.clone();
		this.iterations = iterations;
	}

	@Override
	public ICryptdec createCryptdec() throws GeneralSecurityException {
		return new Cryptdec(id, deriveKey(password, salt, iterations), iv);
	}

	@Override
	public String getId() {
		return id;
	}
}
