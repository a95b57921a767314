package com.rentatix.security.environment;

import de.obvara.tools.crypto.ICryptdec;
import de.obvara.tools.crypto.ICryptdecFactory;
import de.obvara.tools.crypto.Secret;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The legacy password based DES {@link ICryptdecFactory} (PKCS#5 PBES1, MD5 and DES-CBC), kept
 * so that values stored by old versions can still be decrypted. PBES1 derives key and IV from
 * password and salt, so the IV given to the constructor is not used by the cipher.
 */
public class PBDesCryptdecFactory implements ICryptdecFactory {

	protected static final String ALGORITHM = "PBEWithMD5AndDES"; //$NON-NLS-1$

	/**
	 * An {@link ICryptdec} with a fixed key, salt and iteration count.
	 */
	protected static class Cryptdec implements ICryptdec {

		private final String id;

		private final SecretKey key;

		private final PBEParameterSpec parameters;

		protected Cryptdec(String id, SecretKey key, PBEParameterSpec parameters) {
			super();
			this.id = id;
			this.key = key;
			this.parameters = parameters;
		}

		@Override
		public byte[] decrypt(byte[] bytes) throws GeneralSecurityException {
			// A fresh Cipher per call means encrypt and decrypt share no cipher state between
			// calls.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key, parameters);
			return cipher.doFinal(bytes);
		}

		@Override
		public byte[] encrypt(byte[] bytes) throws GeneralSecurityException {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key, parameters);
			return cipher.doFinal(bytes);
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

	public PBDesCryptdecFactory(String id, byte[] iv, Secret password, byte[] salt, int iterations) {
		super();
		this.id = id;
		this.password = password;
		// The salt is copied, so later changes to the caller's array do not alter the keys derived
		// later.
		this.salt = salt.clone();
		this.iterations = iterations;
	}

	@Override
	public ICryptdec createCryptdec() throws GeneralSecurityException {
		char[] chars = password.getChars();
		PBEKeySpec spec = new PBEKeySpec(chars);
		try {
			SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
			// Key, salt and iteration count are fixed per Cryptdec, so the same password and data
			// always give the same ciphertext.
			return new Cryptdec(id, key, new PBEParameterSpec(salt, iterations));
		} finally {
			// The finally clears the PBEKeySpec's password copy and blanks the char array, whether
			// key creation succeeds or throws.
			spec.clearPassword();
			Arrays.fill(chars, ' ');
		}
	}

	@Override
	public String getId() {
		return id;
	}
}
