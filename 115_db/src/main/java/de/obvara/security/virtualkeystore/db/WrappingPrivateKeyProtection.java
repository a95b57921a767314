package de.obvara.security.virtualkeystore.db;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.api.ICipherFactory;
import de.obvara.tools.crypto.standard.NullCipherFactory;
import de.obvara.tools.crypto.standard.SecretKeyParameter;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;

/**
 * A {@link IPrivateKeyProtection} wrapping the private key with a cipher
 * keyed by the password.
 */
public class WrappingPrivateKeyProtection implements IPrivateKeyProtection {

	/**
	 * Base of the stored algorithm tag; alone it matches only the default null cipher factory.
	 */
	private static final String ALG_WRAP = "wrap";

	/**
	 * Builds a tag such as "wrap_<transformation>_<keySize>_<blockSize>" so a key wrapped with one
	 * cipher setup is rejected by another. The argument is unused; the current field is read
	 * instead.
	 */
	protected String computeAlgorithm(ICipherFactory factory) {
		StringBuilder sb = new StringBuilder();
		sb.append(ALG_WRAP);
		sb.append('_');
		sb.append(getKeyWrapperFactory().getEncryptionAlgorithmTransformation());
		sb.append('_');
		sb.append(getKeyWrapperFactory().getKeySize());
		sb.append('_');
		sb.append(getKeyWrapperFactory().getBlockSize());
		return sb.toString();
	}

	/*
	 * The cipher factory to use for the secret key encrypting the actual key.
	 */
	private ICipherFactory keyWrapperFactory = new NullCipherFactory();

	/*
	 * The algorithm indentfier to use. Derived from keyWrapperFactory.
	 */
	private String algorithm = ALG_WRAP;

	@Override
	public PrivateKey decrypt(IWrappedPrivateKey wrappedPrivateKey,
			Secret password) throws GeneralSecurityException {
		// A changed factory alters the tag, so keys stored under the old setup fail here instead
		// of unwrapping to garbage.
		if (!getAlgorithm().equals(
				wrappedPrivateKey.getEncryptionAlgorithm())) {
			throw new UnrecoverableKeyException("Encrpytion algorithm '"
					+ wrappedPrivateKey.getEncryptionAlgorithm()
					+ "' not supported.");
		}
		// The stored parameters are the random IV from encrypt; together with the password they
		// rebuild the wrapping key.
		SecretKeyParameter kekParam = new SecretKeyParameter(wrappedPrivateKey
				.getEncryptionAlgorithmParameters(), password.getBytes());
		Cipher keyUnwrapper = getKeyWrapperFactory().createUnwrap(kekParam);
		return (PrivateKey) keyUnwrapper.unwrap(
				wrappedPrivateKey.getData(),
				wrappedPrivateKey.getKeyAlgorithm(), Cipher.PRIVATE_KEY);
	}

	@Override
	public IWrappedPrivateKey encrypt(PrivateKey privateKey, Secret password)
			throws GeneralSecurityException {
		// The IV length equals the factory's block size, and a fresh IV is drawn for every
		// encryption and stored with the key.
		byte[] iv = new byte[getKeyWrapperFactory().getBlockSize()];
		new SecureRandom().nextBytes(iv);
		SecretKeyParameter kekParam = new SecretKeyParameter(iv, password
				.getBytes());
		Cipher keyWrapper = getKeyWrapperFactory().createWrap(kekParam);
		byte[] encryptedPrivateKey = keyWrapper.wrap(privateKey);
		return new WrappedPrivateKey(encryptedPrivateKey, privateKey
				.getAlgorithm(), getAlgorithm(), iv);
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	public ICipherFactory getKeyWrapperFactory() {
		return this.keyWrapperFactory;
	}

	/**
	 * Set on its own, the tag can drift from the factory; setKeyWrapperFactory keeps the two in
	 * step.
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * Set the cipher factory used for actually wrapping (and unwrapping) the
	 * private key. The algorithm identifier is recomputed from the factory.
	 * 
	 * @param keyWrapperFactory
	 */
	public void setKeyWrapperFactory(ICipherFactory keyWrapperFactory) {
		this.keyWrapperFactory = keyWrapperFactory;
		this.setAlgorithm(computeAlgorithm(keyWrapperFactory));
	}
}
