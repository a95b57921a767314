package de.obvara.tools.crypto.standard;

import de.obvara.tools.crypto.api.ICipherFactory;
import de.obvara.tools.crypto.api.ICipherParameter;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An {@link ICipherFactory} for a JCA transformation, by default
 * "AES/CBC/PKCS5Padding" with 16 byte keys.
 */
public class JcaCipherFactory implements ICipherFactory {

	private String encryptionAlgorithmTransformation = "AES/CBC/PKCS5Padding"; //$NON-NLS-1$

	private int keySize = 16;

	/**
	 * -1 means the block size has not been read yet; init() or the first getBlockSize() fills it.
	 */
	private int blockSize = -1;

	public JcaCipherFactory() {
		super();
	}

	protected Cipher createCipher(int mode, ICipherParameter parameter)
			throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(encryptionAlgorithmTransformation);
		// The key algorithm is the transformation prefix, "AES" for "AES/CBC/PKCS5Padding".
		// keySize is not checked against the key length here.
		SecretKeySpec key = new SecretKeySpec(parameter.getKey(),
				getKeyAlgorithm());
		byte[] iv = parameter.getIv();
		// With a null IV the provider decides: modes that need an IV generate one when encrypting
		// and fail when decrypting.
		if (iv == null) {
			cipher.init(mode, key);
		} else {
			cipher.init(mode, key, new IvParameterSpec(iv));
		}
		return cipher;
	}

	@Override
	public Cipher createDecipher(ICipherParameter parameter)
			throws GeneralSecurityException {
		return createCipher(Cipher.DECRYPT_MODE, parameter);
	}

	@Override
	public Cipher createEncipher(ICipherParameter parameter)
			throws GeneralSecurityException {
		return createCipher(Cipher.ENCRYPT_MODE, parameter);
	}

	@Override
	public Cipher createUnwrap(ICipherParameter parameter)
			throws GeneralSecurityException {
		return createCipher(Cipher.UNWRAP_MODE, parameter);
	}

	@Override
	public Cipher createWrap(ICipherParameter parameter)
			throws GeneralSecurityException {
		return createCipher(Cipher.WRAP_MODE, parameter);
	}

	@Override
	public synchronized int getBlockSize() {
		if (blockSize < 0) {
			init();
		}
		return blockSize;
	}

	@Override
	public String getEncryptionAlgorithmTransformation() {
		return encryptionAlgorithmTransformation;
	}

	/**
	 * The key algorithm, the transformation up to the first "/".
	 * 
	 * @return The key algorithm
	 */
	public String getKeyAlgorithm() {
		// A transformation without "/" is returned whole, as in "AES".
		int slash = encryptionAlgorithmTransformation.indexOf('/');
		return slash == -1 ? encryptionAlgorithmTransformation
				: encryptionAlgorithmTransformation.substring(0, slash);
	}

	@Override
	public int getKeySize() {
		return keySize;
	}

	/**
	 * Check the transformation and read the block size.
	 */
	public synchronized void init() {
		try {
			Cipher cipher = Cipher.getInstance(encryptionAlgorithmTransformation);
			// AES reports 16.
			blockSize = cipher.getBlockSize();
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			throw new IllegalStateException("transformation " //$NON-NLS-1$
					+ encryptionAlgorithmTransformation + " not available", e); //$NON-NLS-1$
		}
	}

	public synchronized void setEncryptionAlgorithmTransformation(
			String encryptionAlgorithmTransformation) {
		this.encryptionAlgorithmTransformation = encryptionAlgorithmTransformation;
		// Changing the transformation resets the block size so it is read again for the new one.
		this.blockSize = -1;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}
}
