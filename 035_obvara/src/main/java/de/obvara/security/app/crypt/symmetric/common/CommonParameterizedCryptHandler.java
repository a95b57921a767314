package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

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
		AlgorithmParameterGenerator paramGenerator = AlgorithmParameterGenerator
				.getInstance(getParameterAlgorithm(), getProvider());
		paramGenerator.init(cipher.getBlockSize());

		AlgorithmParameters parameters = paramGenerator.generateParameters();
		return parameters;
	}

	protected abstract String getParameterAlgorithm();
}
