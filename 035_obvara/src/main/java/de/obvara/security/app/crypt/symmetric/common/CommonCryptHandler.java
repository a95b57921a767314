/*
 * Encrypts and decrypts through a JCA Cipher from provider "BC", leaving the cipher and key
 * algorithm names to subclasses. Encryption takes or generates a key, asks
 * generateAlgorithmParameters for parameters, encrypts, and packs ciphertext, OID, raw key bytes
 * and encoded parameters into KeyEncryptedData. Decryption reverses this: it reads the ciphertext
 * from the locator, rebuilds the key with parseKey and decodes parameters with
 * decodeAlgorithmParameters. The three parameter hooks return null here, so a plain subclass works
 * without parameters; if overridden, encode and decode must mirror each other or round trips fail.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.app.crypt.KeyEncryptedData;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * An abstract implementation of {@link ISymmetricCryptHandler} with a lot of
 * reusability for other implementations.
 */
public abstract class CommonCryptHandler extends AbstractCryptHandler {

	protected CommonCryptHandler(CommonDevice device) throws ObjectCreationException {
		super(device);
	}

	/**
	 * Hook that rebuilds parameters written by encodeAlgorithmParameters; returning null makes
	 * cipher.init run without parameters.
	 */
	protected AlgorithmParameters decodeAlgorithmParameters(byte[] encoded)
			throws GeneralSecurityException, IOException {
		return null;
	}

	@Override
	public byte[] decrypt(IKeyEncryptedData encryptedData)
			throws SymmetricDecryptorException {
		InputStream is = null;
		try {
			is = encryptedData.getLocator().getInputStream();
			byte[] encryptedBytes = StreamTools.toByteArray(is);

			byte[] key = encryptedData.getKey();
			Cipher cipher = Cipher.getInstance(getCipherAlgorithm(),
					getProvider());
			// When no parameters were stored, decoding is skipped and parameters stay null,
			// matching an encryption that produced none.
			byte[] param = encryptedData.getAlgorithmParameters();
			AlgorithmParameters parameters = null;
			if (param != null) {
				parameters = decodeAlgorithmParameters(param);
			}

			// The raw key bytes stored at encryption are wrapped again as a key of
			// getKeyAlgorithm.
			SecretKey skeySpec = parseKey(key);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, parameters);

			return cipher.doFinal(encryptedBytes);
		} catch (IOException e) {
			throw new SymmetricDecryptorException(e);
		} catch (GeneralSecurityException e) {
			throw new SymmetricDecryptorException(e);
		} finally {
			// Runs on every path, so the locator stream is released even when decryption fails.
			StreamTools.close(is);
		}
	}

	protected byte[] encodeAlgorithmParameters(AlgorithmParameters parameters)
			throws GeneralSecurityException, IOException {
		return null;
	}

	@Override
	public IKeyEncryptedData encrypt(byte[] data)
			throws SymmetricEncryptorException {
		// Each call draws a fresh key, which the caller gets back only as the key bytes inside the
		// result.
		return encrypt(data, generateKey());
	}

	@Override
	public IKeyEncryptedData encrypt(byte[] data, SecretKey key)
			throws SymmetricEncryptorException {
		try {
			Cipher cipher = Cipher.getInstance(getCipherAlgorithm(),
					getProvider());
			// The same parameter object is used for init and later encoded into the result, so
			// decryption sees exactly what encryption used.
			AlgorithmParameters parameters = generateAlgorithmParameters(cipher);
			cipher.init(Cipher.ENCRYPT_MODE, key, parameters);

			byte[] encryptedData = cipher.doFinal(data);

			byte[] param = null;
			if (parameters != null) {
				param = encodeAlgorithmParameters(parameters);
			}
			// The result holds the encoded key beside the ciphertext, so decrypt needs nothing but
			// this object.
			KeyEncryptedData result = new KeyEncryptedData(
					new ByteArrayLocator(encryptedData, "encrypted", "unknown"),
					getAlgorithmOID(), key.getEncoded(), param);

			return result;
		} catch (GeneralSecurityException e) {
			throw new SymmetricEncryptorException(e);
		} catch (IOException e) {
			throw new SymmetricEncryptorException(e);
		}
	}

	protected AlgorithmParameters generateAlgorithmParameters(Cipher cipher)
			throws GeneralSecurityException {
		return null;
	}

	@Override
	public SecretKey generateKey() throws SymmetricEncryptorException {
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance(getKeyAlgorithm(),
					getProvider());
			// KeyGenerator takes the size in bits, so a value of 128 yields a 16-byte key.
			keyGen.init(getKeyLength());
			return keyGen.generateKey();
		} catch (GeneralSecurityException e) {
			throw new SymmetricEncryptorException(e);
		}
	}

	protected abstract String getCipherAlgorithm();

	@Override
	public abstract String getKeyAlgorithm();

	/**
	 * Cipher, key generator and parameter lookups all name this provider, so it must be registered
	 * with the JCA; subclasses may override it.
	 */
	protected String getProvider() {
		return "BC";
	}

	@Override
	public SecretKey parseKey(byte[] key) throws SymmetricDecryptorException {
		// SecretKeySpec only rejects null or empty bytes; a wrong length is accepted here and
		// fails later when the cipher is initialised.
		return new SecretKeySpec(key, getKeyAlgorithm());
	}
}
