/*
 * Encrypts with RSAES-OAEP under the certificate's public key. basicStart reads the OAEP digest
 * and mask generation function from the key's SubjectPublicKeyInfo when present. It builds a
 * BouncyCastle cipher from them through lookupRSAESOAEPCipher and initialises it for encryption.
 * encrypt reuses that cipher and tags the output with the OAEP OID and encoded parameters.
 * basicStop drops the cipher and parameters, so encrypt works only between start and stop.
 */
package de.obvara.security.device.keystore.encryption;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.asn1.pkcs.RSAESOAEPparams;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RSAESOAEPKeyStoreEncryptor extends CommonKeyStoreEncryptor {

	public static final String OID_RSAES_OAEP = "1.2.840.113549.1.1.7";

	/**
	 * Builds the transformation from the two names, upper-cased, defaulting to SHA1 and MGF1.
	 * Example: null and "mgf1" give "RSA/NONE/OAEPWithSHA1AndMGF1Padding". A missing provider
	 * becomes IllegalStateException, and an unknown padding is reported as
	 * NoSuchAlgorithmException.
	 */
	public static Cipher lookupRSAESOAEPCipher(
			final String basicDigestAlgorithm, final String maskGenAlgoithm,
			final String providerName)
			throws NoSuchAlgorithmException {
		String digest = "SHA1";
		String mgf = "MGF1";
		if (basicDigestAlgorithm != null) {
			digest = basicDigestAlgorithm.toUpperCase();
		}
		if (maskGenAlgoithm != null) {
			mgf = maskGenAlgoithm.toUpperCase();
		}
		String transform = "RSA/NONE/OAEPWith" + digest + "And" + mgf
				+ "Padding";
		try {
			return Cipher.getInstance(transform, providerName);
		} catch (NoSuchProviderException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e);
		}
	}

	private Cipher cipher;

	/**
	 * Set in basicStart only when the key names an MGF1 mask, and cleared in basicStop.
	 */
	private RSAESOAEPparams oaepParams;

	public RSAESOAEPKeyStoreEncryptor(final IDevice device,
			final IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		super(device, certificate);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		PublicKey publicKey = getCertificate().getPublicKey();
		if (publicKey == null) {
			throw new IllegalArgumentException(
					"didn't receive the public key - check keystore");
		}
		String digestAlg = null;
		String maskAlg = null;
		SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(publicKey
				.getEncoded());
		// Only a key marked with the RSAES-OAEP OID carries OAEP parameters; for a plain RSA key
		// both names stay null, so the SHA1/MGF1 defaults apply.
		if (OID_RSAES_OAEP.equals(spki.getAlgorithm().getAlgorithm().getId())) {
			RSAESOAEPparams rsaesOaepParams = RSAESOAEPparams
					.getInstance(spki.getAlgorithm().getParameters());
			if (rsaesOaepParams != null) {
				digestAlg = DigestAlgorithm.lookupAlgorithm(
						rsaesOaepParams.getHashAlgorithm().getAlgorithm()
								.getId())
						.getName();
				// Only the MGF1 identifier sets a mask name and keeps the parameters. For any
				// other mask both stay unset, while the digest name found above is still used.
				switch (rsaesOaepParams.getMaskGenAlgorithm().getAlgorithm()
						.getId()) {
					case "1.2.840.113549.1.1.8" : {
						maskAlg = "mgf1";
						oaepParams = rsaesOaepParams;
						break;
					}
					default : {
						// other mgf scheme not supported yet
					}
				}
			}
		}
		try {
			cipher = lookupRSAESOAEPCipher(digestAlg, maskAlg,
					BouncyCastleProvider.PROVIDER_NAME);
			// Initialising once here lets every encrypt call reuse the cipher, since doFinal
			// returns it to its initialised state.
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException(
					"the key entities private key is not a RSA key", e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Algorithm not available.", e);
		}
	}

	@Override
	protected void basicStop() {
		cipher = null;
		oaepParams = null;
		super.basicStop();
	}

	/**
	 * @param bytes
	 * @return The {@link IEncryptedData} instance
	 * @throws EncryptorException
	 */
	public IEncryptedData encrypt(byte[] bytes) throws EncryptorException {
		try {
			// One call encrypts one RSA block, so input length is bounded by key size and digest:
			// a 2048-bit key with SHA-1 takes at most 256 - 2*20 - 2 = 214 bytes.
			byte[] encrypted = cipher.doFinal(bytes);
			EncryptedData encryptedData = new EncryptedData(new ByteArrayLocator(
					encrypted, "temp", "unknown"), OID_RSAES_OAEP);
			// The written parameters are the key's OAEP parameters when basicStart used them, else a
			// default-constructed instance; keep both in mind when changing either.
			RSAESOAEPparams params = oaepParams != null ? oaepParams
					: new RSAESOAEPparams();
			try {
				encryptedData.setAlgorithmParameters(params.getEncoded());
			} catch (IOException e) {
				throw new EncryptorException(e);
			}

			return encryptedData;
		} catch (BadPaddingException e) {
			throw new EncryptorException(e);
		} catch (IllegalBlockSizeException e) {
			throw new EncryptorException(e);
		}
	}

}
