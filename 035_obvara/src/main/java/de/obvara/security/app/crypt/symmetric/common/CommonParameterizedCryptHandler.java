/*
 * Supplies the parameter hooks for ciphers that need an IV or similar values: parameters are made
 * fresh for each encryption, stored ASN.1-encoded beside the ciphertext, and decoded again for
 * decryption, all under the algorithm name from getParameterAlgorithm and the inherited provider.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * An abstract implementation of {@link ISymmetricCryptHandler} with a lot of
 * reusability for other implementations.
 */
public abstract class CommonParameterizedCryptHandler extends CommonCryptHandler {

	protected CommonParameterizedCryptHandler(CommonDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	protected AlgorithmParameters decodeAlgorithmParameters(byte[] encoded)
			throws GeneralSecurityException, IOException {
		AlgorithmParameters parameters = AlgorithmParameters.getInstance(
				getParameterAlgorithm(), getProvider());
		// Must use the same "ASN.1" format that encodeAlgorithmParameters writes, or stored
		// parameters will not parse.
		parameters.init(encoded, "ASN.1");
		return parameters;
	}

	@Override
	protected byte[] encodeAlgorithmParameters(AlgorithmParameters parameters)
			throws GeneralSecurityException, IOException {
		return parameters.getEncoded("ASN.1");
	}

	@Override
	protected AlgorithmParameters generateAlgorithmParameters(Cipher cipher)
			throws GeneralSecurityException {
		AlgorithmParameterGenerator paramGenerator;
		try {
			paramGenerator = AlgorithmParameterGenerator.getInstance(getParameterAlgorithm(), getProvider());
		} catch (NoSuchAlgorithmException e) {
			// the provider has no generator for this cipher (Serpent): a random IV of one block
			byte[] iv = new byte[cipher.getBlockSize()];
			new SecureRandom().nextBytes(iv);
			// The fallback still builds parameters under getParameterAlgorithm, so
			// decodeAlgorithmParameters can read them back the same way as generated ones.
			AlgorithmParameters parameters = AlgorithmParameters.getInstance(getParameterAlgorithm(), getProvider());
			parameters.init(new IvParameterSpec(iv));
			return parameters;
		}
		// The cipher's block size is passed as the generator size, for example 16 for a cipher
		// with 16-byte blocks.
		paramGenerator.init(cipher.getBlockSize());

		return paramGenerator.generateParameters();
	}

	protected abstract String getParameterAlgorithm();
}
