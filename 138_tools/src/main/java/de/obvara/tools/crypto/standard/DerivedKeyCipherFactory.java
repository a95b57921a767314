package de.obvara.tools.crypto.standard;

import de.obvara.tools.crypto.api.ICipherFactory;
import de.obvara.tools.crypto.api.ICipherParameter;
import de.obvara.tools.crypto.api.IKeyDerivationFunction;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * An {@link ICipherFactory} whose parameter key is not used directly: the
 * cipher key is derived from it with a {@link IKeyDerivationFunction}, then
 * the ciphers are created by another {@link ICipherFactory}.
 */
public class DerivedKeyCipherFactory implements ICipherFactory {

	private ICipherFactory cipherFactory;

	private IKeyDerivationFunction kdf;

	public DerivedKeyCipherFactory() {
		super();
	}

	@Override
	public Cipher createDecipher(ICipherParameter parameter)
			throws GeneralSecurityException {
		// Zeroes the key array of the derived parameter after the inner factory returns, whether
		// or not it succeeded. The inner factory must not keep that array.
		ICipherParameter derived = derive(parameter);
		try {
			return cipherFactory.createDecipher(derived);
		} finally {
			Arrays.fill(derived.getKey(), (byte) 0);
		}
	}

	@Override
	public Cipher createEncipher(ICipherParameter parameter)
			throws GeneralSecurityException {
		ICipherParameter derived = derive(parameter);
		try {
			return cipherFactory.createEncipher(derived);
		} finally {
			Arrays.fill(derived.getKey(), (byte) 0);
		}
	}

	@Override
	public Cipher createUnwrap(ICipherParameter parameter)
			throws GeneralSecurityException {
		ICipherParameter derived = derive(parameter);
		try {
			return cipherFactory.createUnwrap(derived);
		} finally {
			Arrays.fill(derived.getKey(), (byte) 0);
		}
	}

	@Override
	public Cipher createWrap(ICipherParameter parameter)
			throws GeneralSecurityException {
		ICipherParameter derived = derive(parameter);
		try {
			return cipherFactory.createWrap(derived);
		} finally {
			Arrays.fill(derived.getKey(), (byte) 0);
		}
	}

	protected ICipherParameter derive(ICipherParameter parameter)
			throws GeneralSecurityException {
		// The derived key always has the inner factory's key size, for example 16 bytes, whatever
		// the length of the parameter key. The IV passes through unchanged.
		byte[] key = kdf.derive(parameter.getKey(), cipherFactory.getKeySize());
		return new SecretKeyParameter(parameter.getIv(), key);
	}

	@Override
	public int getBlockSize() {
		return cipherFactory.getBlockSize();
	}

	public ICipherFactory getCipherFactory() {
		return cipherFactory;
	}

	@Override
	public String getEncryptionAlgorithmTransformation() {
		return cipherFactory.getEncryptionAlgorithmTransformation();
	}

	public IKeyDerivationFunction getKdf() {
		return kdf;
	}

	@Override
	public int getKeySize() {
		return cipherFactory.getKeySize();
	}

	/**
	 * Check that the factory is complete.
	 */
	public void init() {
		// The create methods do not call init(); without it, a missing part shows up there as a
		// NullPointerException.
		if (cipherFactory == null) {
			throw new IllegalStateException("cipher factory missing"); //$NON-NLS-1$
		}
		if (kdf == null) {
			throw new IllegalStateException("key derivation function missing"); //$NON-NLS-1$
		}
	}

	public void setCipherFactory(ICipherFactory cipherFactory) {
		this.cipherFactory = cipherFactory;
	}

	public void setKdf(IKeyDerivationFunction kdf) {
		this.kdf = kdf;
	}
}
