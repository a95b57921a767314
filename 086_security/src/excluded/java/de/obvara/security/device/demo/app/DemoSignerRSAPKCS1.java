/*
 * Makes RSA PKCS#1 signatures with a cipher that encrypts with the private key. init looks up the
 * cipher for the "BC" provider and binds the key. basicSign passes the prepared data to the cipher
 * unchanged, so any hash or DigestInfo encoding must already be in it. Deauthentication and
 * disposal drop the cipher.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.algorithm.rsa.RsaTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.demo.device.DemoDevice;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * An RSA PKCS#1 signer implementation using a {@link DemoDevice}.
 * 
 * 
 */
public class DemoSignerRSAPKCS1 extends DemoSignerRSA {

	private Cipher rsaCipher;

	public DemoSignerRSAPKCS1(DemoDevice device) {
		super(device);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// The next signature needs init again through a new authentication.
		rsaCipher = null;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		rsaCipher = null;
	}

	@Override
	protected byte[] basicSign(byte[] preparedData)
			throws SecurityApplicationException {
		try {
			// Input longer than the key modulus allows raises IllegalBlockSizeException, which is
			// wrapped like a padding failure.
			return rsaCipher.doFinal(preparedData);
		} catch (IllegalBlockSizeException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		} catch (BadPaddingException e) {
			throw new SecurityApplicationException("unexpected exception", e);
		}
	}

	@Override
	protected void init(PrivateKey privateKey)
			throws SecurityApplicationException {
		try {
			// A missing algorithm or an unsuitable key are both reported as "wrong algorithm".
			rsaCipher = RsaTools.lookupRSACipher("BC");
			// Encrypting with the private key is the private-key RSA operation whose output is the
			// signature.
			rsaCipher.init(Cipher.ENCRYPT_MODE, privateKey);
		} catch (InvalidKeyException e) {
			throw new SecurityApplicationException("wrong algorithm", e);
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityApplicationException("wrong algorithm", e);
		}
	}

}
