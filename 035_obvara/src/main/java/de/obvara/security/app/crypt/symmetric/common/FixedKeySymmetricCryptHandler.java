/*
 * Wraps another symmetric crypt handler so that encrypt(byte[]) reuses one stored key instead of
 * drawing a new key on each call. The key is set with setKey or created by the first generateKey
 * call and then kept. Every other operation forwards to the delegate, which does the actual cipher
 * work.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

import javax.crypto.SecretKey;

/**
 * An {@link ISymmetricCryptHandler} delegate with a fixed key.
 */
public class FixedKeySymmetricCryptHandler extends AbstractCryptHandler {

	private ISymmetricCryptHandler delegate;
	
	private SecretKey key;
	
	public FixedKeySymmetricCryptHandler(CommonDevice device, ISymmetricCryptHandler delegate) throws ObjectCreationException {
		super(device);
		this.delegate = delegate;
	}
	
	@Override
	public byte[] decrypt(IKeyEncryptedData encryptedData)
			throws SymmetricDecryptorException {
		return getDelegate().decrypt(encryptedData);
	}

	@Override
	public IKeyEncryptedData encrypt(byte[] data)
			throws SymmetricEncryptorException {
		// Uses the stored key as it is; it stays null until setKey or generateKey has run.
		return getDelegate().encrypt(data, getKey());
	}

	@Override
	public IKeyEncryptedData encrypt(byte[] data, SecretKey key)
			throws SymmetricEncryptorException {
		return getDelegate().encrypt(data, key);
	}

	@Override
	public SecretKey generateKey() throws SymmetricEncryptorException {
		// Only the first call asks the delegate; later calls return the same key.
		if( key == null ) {
			key = getDelegate().generateKey();
		}
		return key;
	}

	@Override
	public String getAlgorithmName() {
		return getDelegate().getAlgorithmName();
	}

	@Override
	public String getAlgorithmOID() {
		return getDelegate().getAlgorithmOID();
	}

	public ISymmetricCryptHandler getDelegate() {
		return delegate;
	}

	public SecretKey getKey() {
		return key;
	}

	@Override
	public String getKeyAlgorithm() {
		return getDelegate().getKeyAlgorithm();
	}

	@Override
	public int getKeyLength() {
		return getDelegate().getKeyLength();
	}

	@Override
	public SecretKey parseKey(byte[] key) throws SymmetricDecryptorException {
		return getDelegate().parseKey(key);
	}

	/**
	 * The bytes become a key through the delegate's parseKey, so they must fit its key algorithm.
	 */
	public void setKey(byte[] key) throws SymmetricDecryptorException {
		this.key = parseKey(key);
	}

	public void setKey(SecretKey key) {
		this.key = key;
	}

}
