/*
 * Static RSA helpers built on the Java cryptography API: raw, unpadded RSA operations through the
 * provider named "BC", key size queries, key storage through an ILocator, a PKCS#1 cipher lookup
 * and signature checking. checkKeys and validate are both built on encrypt and decrypt, so they
 * share the same raw transform. Private keys are written as PKCS#8 bytes passed through an
 * ICryptdec and read back by the reverse steps, so savePrivateKey and loadPrivateKey need matching
 * ICryptdec instances. Public keys are stored as plain X.509 bytes. The private constructor leaves
 * only static use.
 */
package de.obvara.security.algorithm.rsa;

import de.obvara.security.encoding.EncodingTools;
import de.obvara.security.encoding.IEncoding;
import de.obvara.security.encoding.NoopEncoding;
import de.obvara.tools.crypto.ICryptdec;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RsaTools {
	public static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING";

	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING";

	/**
	 * This method knows no way to test keys. It tries to just send a few random
	 * objects thru a roundtrip.
	 *
	 * @throws Exception
	 */
	public static void checkKeys(PublicKey publicKey, PrivateKey privateKey)
			throws Exception {
		// Ten rounds of 100 random bytes are each encrypted with the public key and decrypted with
		// the private key, and any mismatch throws IllegalArgumentException. With raw RSA the
		// 100-byte (800-bit) value must be smaller than the modulus, which a modulus longer than
		// 800 bits always ensures.
		Random random = new Random();
		byte[] plain = new byte[100];
		for (int i = 0; i < 10; i++) {
			random.nextBytes(plain);
			// Setting the lowest bit of the first byte makes that byte nonzero, so the number has
			// no leading zero byte that the raw integer round trip could drop and turn into a
			// length mismatch.
			plain[0] |= 1;
			byte[] crypted = encrypt(plain, publicKey);
			byte[] result = decrypt(crypted, privateKey);
			if (!Arrays.equals(plain, result)) {
				throw new IllegalArgumentException();
			}
		}
	}

	public static byte[] decrypt(byte[] bytes, Key key)
			throws GeneralSecurityException {
		try {
			// NoPadding gives the bare modular exponentiation. Runtime failures from the provider
			// are rewrapped, so callers only have to handle GeneralSecurityException.
			Cipher crypt = Cipher.getInstance("RSA/NONE/NoPadding", "BC");
			crypt.init(Cipher.DECRYPT_MODE, key);
			return crypt.doFinal(bytes);
		} catch (RuntimeException e) {
			throw new GeneralSecurityException(e.getLocalizedMessage(), e);
		}
	}

	public static byte[] encrypt(byte[] bytes, Key key)
			throws GeneralSecurityException {
		try {
			// Same raw transform as decrypt, run in encrypt mode. validate calls it with a public
			// key to recover the block contained in a signature.
			Cipher crypt = Cipher.getInstance("RSA/NONE/NoPadding", "BC");
			crypt.init(Cipher.ENCRYPT_MODE, key);
			return crypt.doFinal(bytes);
		} catch (RuntimeException e) {
			throw new GeneralSecurityException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * A raw RSA signature is as long as the modulus in bytes, so this reuses getKeyByteSize.
	 */
	public static int getExpectedSignatureSize(PublicKey publicKey) {
		return getKeyByteSize(publicKey);
	}

	public static int getKeyBitSize(PublicKey publicKey) {
		// Works only for RSAPublicKey instances; any other PublicKey fails the cast with
		// ClassCastException.
		return ((RSAPublicKey) publicKey).getModulus().bitLength();
	}

	public static int getKeyByteSize(PublicKey publicKey) {
		// Rounds the bit length up to whole bytes: 2048 bits give (2048+7)/8 = 256, and 2047 bits
		// also give 256.
		return (getKeyBitSize(publicKey) + 7) / 8;
	}

	public static PrivateKey loadPrivateKey(ILocator locator,
			ICryptdec cryptdec) throws IOException, GeneralSecurityException {
		// The stored bytes are first decrypted with cryptdec, reversing savePrivateKey, and only
		// then parsed as PKCS#8.
		byte[] bytes = LocatorTools.getBytes(locator);
		byte[] decryptedBytes = cryptdec.decrypt(bytes);
		KeyFactory keyFact = KeyFactory.getInstance("RSA");
		PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(
				decryptedBytes);
		return keyFact.generatePrivate(privateKeySpec);
	}

	public static PublicKey loadPublicKey(ILocator locator) throws IOException,
			NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
		byte[] bytes = LocatorTools.getBytes(locator);
		KeyFactory keyFact = KeyFactory.getInstance("RSA");
		// Public keys are stored unencrypted, so the bytes are parsed directly as X.509.
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(bytes);
		return keyFact.generatePublic(publicKeySpec);
	}

	public static Cipher lookupRSACipher() throws NoSuchAlgorithmException {
		return lookupRSACipher("BC");
	}

	public static Cipher lookupRSACipher(String provider)
			throws NoSuchAlgorithmException {
		Cipher cipher;
		try {
			try {
				// The NONE mode name is tried first, with the ECB name as fallback if the provider
				// lacks it. The outer catches also cover the fallback call. An unknown provider
				// becomes an unchecked IllegalArgumentException, and a missing padding becomes
				// NoSuchAlgorithmException to match the declared throws.
				cipher = Cipher.getInstance(RSA_PKCS1_NONE, provider);
			} catch (NoSuchAlgorithmException e) {
				cipher = Cipher.getInstance(RSA_PKCS1_ECB, provider);
			}
		} catch (NoSuchProviderException e) {
			throw new IllegalArgumentException(e);
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e);
		}
		return cipher;
	}

	public static void savePrivateKey(ILocator locator, PrivateKey privateKey,
			ICryptdec cryptdec) throws IOException, GeneralSecurityException {
		PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(
				privateKey.getEncoded());
		// The stream is closed in the finally block even when encryption or writing throws.
		OutputStream os = locator.getOutputStream();
		try {
			byte[] encryptedBytes = cryptdec.encrypt(privateKeySpec
					.getEncoded());
			os.write(encryptedBytes);
		} finally {
			os.close();
		}
	}

	public static void savePublicKey(ILocator locator, PublicKey publicKey)
			throws IOException {
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(
				publicKey.getEncoded());
		OutputStream os = locator.getOutputStream();
		try {
			byte[] encodedBytes = publicKeySpec.getEncoded();
			os.write(encodedBytes);
		} finally {
			os.close();
		}
	}

	public static boolean validate(byte[] enc, PublicKey publicKey,
			AlgorithmParameterSpec algorithmParameterSpec, byte[] bytes)
			throws GeneralSecurityException, IOException {
		// A missing signature or missing expected bytes yields false rather than an exception.
		if (bytes == null || enc == null) {
			return false;
		}
		// Applying the public key to the signature recovers the encoded block it was made from.
		// From here on, enc holds that block, not the signature.
		enc = encrypt(enc, publicKey);
		// The encoding comes from the parameter spec if it yields one. Otherwise it is guessed
		// from the recovered block, and failing that NoopEncoding is used, so match is never
		// called on null.
		IEncoding encoding = EncodingTools.createEncoding(algorithmParameterSpec);
		if (encoding == null) {
			encoding = EncodingTools.guessEncoding(enc);
		}
		if (encoding == null) {
			encoding = new NoopEncoding();
		}
		return encoding.match(bytes, enc);
	}

	private RsaTools() {
	}
}
