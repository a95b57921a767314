package de.obvara.tools.crypto.standard;

import de.obvara.tools.crypto.api.ICipherFactory;
import de.obvara.tools.crypto.api.ICipherParameter;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;

/**
 * An {@link ICipherFactory} that does not encrypt: its ciphers pass the data
 * through unchanged. Key wrapping is not supported.
 */
public class NullCipherFactory implements ICipherFactory {

	public static final String TRANSFORMATION = "NONE"; //$NON-NLS-1$

	public NullCipherFactory() {
		super();
	}

	@Override
	public Cipher createDecipher(ICipherParameter parameter) {
		// The parameter is ignored, and data passes through unchanged.
		return new NullCipher();
	}

	@Override
	public Cipher createEncipher(ICipherParameter parameter) {
		return new NullCipher();
	}

	@Override
	public Cipher createUnwrap(ICipherParameter parameter)
			throws GeneralSecurityException {
		// There is nothing to wrap with, so both wrap directions fail.
		throw new GeneralSecurityException("key unwrapping not supported"); //$NON-NLS-1$
	}

	@Override
	public Cipher createWrap(ICipherParameter parameter)
			throws GeneralSecurityException {
		throw new GeneralSecurityException("key wrapping not supported"); //$NON-NLS-1$
	}

	@Override
	public int getBlockSize() {
		// Fixed sizes let callers that create random IVs and keys of these lengths, such as
		// EncryptedLocator, work unchanged; NullCipher ignores them.
		return 16;
	}

	@Override
	public String getEncryptionAlgorithmTransformation() {
		return TRANSFORMATION;
	}

	@Override
	public int getKeySize() {
		return 16;
	}
}
