/*
 * Signs with an RSA private key by running the given bytes through an RSA Cipher in encrypt mode.
 * init looks up the cipher for the provider name and binds it to the key, basicSign performs a
 * single doFinal, and deauthentication or disposal discards the cipher.
 */
package de.obvara.security.device.keystore.signing;

import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.tools.message.IMessageBundle;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class RSAKeyStoreSigner extends CommonKeyStoreSigner {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Reused for each signature; after doFinal a Cipher returns to its initialized state with the
	 * same key.
	 */
	private Cipher rsaCipher;

	public RSAKeyStoreSigner(KeystoreDevice device, IX509PublicKeyCertificate certificate) {
		super(device, certificate);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		rsaCipher = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		rsaCipher = null;
	}

	@Override
	protected byte[] basicSign(byte[] rawData) throws SecurityApplicationException {
		try {
			// Input is not hashed here and goes through unchanged; it must fit the key's modulus,
			// or doFinal throws IllegalBlockSizeException.
			return rsaCipher.doFinal(rawData);
		} catch (IllegalBlockSizeException e) {
			String message = Msg.getString("KeyStoreSigner.ExUnexpected");
			throw new SecurityApplicationException(message, e);
		} catch (BadPaddingException e) {
			String message = Msg.getString("KeyStoreSigner.ExUnexpected");
			throw new SecurityApplicationException(message, e);
		}
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	@Override
	protected void init(PrivateKey privateKey, String providerName) throws SecurityApplicationException {
		try {
			rsaCipher = RsaTools.lookupRSACipher(providerName);
			// Encrypt mode with a private key performs the RSA private-key operation that produces
			// the signature.
			rsaCipher.init(Cipher.ENCRYPT_MODE, privateKey);
		} catch (InvalidKeyException e) {
			// An unusable key and an unknown cipher both give the same wrong-algorithm message.
			throw new SecurityApplicationException(Msg.getString("KeyStoreSigner.ErrorWrongAlgorithm"), e);
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityApplicationException(Msg.getString("KeyStoreSigner.ErrorWrongAlgorithm"), e);
		}
	}
}
