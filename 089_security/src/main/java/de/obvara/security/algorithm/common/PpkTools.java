package de.obvara.security.algorithm.common;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.algorithm.rsa.RsaTools;

import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that dispatch public key operations to the RSA or ECDSA tools based on the key's
 * algorithm name.
 */
public class PpkTools {
	private static final Logger Log = LoggerFactory.getLogger(PpkTools.class);

	/**
	 * Returns expected signature size (in bytes). For ECDSA the estimate of the two DER encoded
	 * integers is extended by 2 bytes for the enclosing sequence tag and length.
	 * 
	 * @param pKey
	 * @return
	 */
	public static int getExpectedSignatureSize(PublicKey pKey) {
		// Any algorithm not recognized as RSA falls through to the ECDSA estimate, so an unknown
		// key type must be castable by the EC tools or this fails.
		if (isSignatureAlgorithmRSA(pKey.getAlgorithm())) {
			return RsaTools.getExpectedSignatureSize(pKey);
		} else {
			// Adds the sequence tag and length. Example: a 256-bit key gives 32*2+6 = 70, so 72 in
			// total.
			return EcdsaTools.getExpectedSignatureSize(pKey) + 2;
		}
	}

	/**
	 * Returns the size of the key in <b>bits</b>.
	 *
	 * @param key
	 *
	 * @return The size of the key in <b>bits</b>, -1 if it cannot be determined.
	 */
	public static int getKeyBitSize(PublicKey key) {
		String algo = key.getAlgorithm();
		// Dispatch is by algorithm name rather than by key class, so a key reporting "EC" or
		// "ECDSA" is handled as EC.
		if (isSignatureAlgorithmRSA(algo)) {
			return RsaTools.getKeyBitSize(key);
		} else if (isSignatureAlgorithmECDSA(algo)) {
			return EcTools.getKeyBitSize(key);
		}
		return -1;
	}

	/**
	 * Returns the size of the key in <b>bytes</b>.
	 * 
	 * @param publicKey
	 *
	 * @return The size of the key in <b>bytes</b>, or 0 if it cannot be determined.
	 *
	 * @see #getKeyBitSize(PublicKey)
	 */
	public static int getKeyByteSize(PublicKey publicKey) {
		// Rounds up to whole bytes, e.g. 521 bits give 66 bytes. When the bit size is -1, (−1+7)/8
		// yields 0, which is the documented "cannot be determined" value.
		return (getKeyBitSize(publicKey) + 7) / 8;
	}

	/**
	 * Checks whether the given key (in <code>Key</code> form) is an <b>EC</b>-Key.
	 *
	 * @param key
	 *
	 * @return boolean true if the key is an <b>EC</b>-Key, else false.
	 */
	public static boolean isECKey(PublicKey key) {
		return key instanceof ECPublicKey;
	}

	/**
	 * Checks whether the given key (in <code>Key</code> form) is an <b>RSA</b>-Key.
	 *
	 * @param key
	 *
	 * @return boolean true if the key is an <b>RSA</b>-Key, else false.
	 */
	public static boolean isRSAKey(PublicKey key) {
		return key instanceof RSAPublicKey;
	}

	/**
	 * Checks whether the given algorithm name is considered a ECDSA signature algorithm. If the
	 * algorithm is either "EC" or "ECDSA", the check returns true.
	 * 
	 * @param algorithmName
	 *
	 * @return true if the algorithm is an ECDSA algorithm, else false.
	 */
	public static boolean isSignatureAlgorithmECDSA(String algorithmName) {
		// Only these two exact, case-sensitive names match; null yields false.
		if ("EC".equals(algorithmName) || "ECDSA".equals(algorithmName)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the given algorithm name is considered a RSA signature algorithm. This is the
	 * case for <b>RSA</b> itself and for every known signature algorithm whose encryption algorithm
	 * is <b>RSA</b>.
	 * 
	 * @param algorithmName
	 *
	 * @return true if the algorithm is a RSA algorithm, else false.
	 */
	public static boolean isSignatureAlgorithmRSA(String algorithmName) {
		if ("RSA".equals(algorithmName)) {
			return true;
		}
		// Falls back to the canonical signature algorithm table so names such as composite
		// signature algorithms whose encryption part is RSA also count.
		SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.lookupAlgorithmCanonical(algorithmName);
		if (signatureAlgorithm != null) {
			return signatureAlgorithm.getEncryptionAlgorithm().getName().equals("RSA");
		}
		return false;
	}

	/**
	 * Returns false instead of throwing for any failure, including unsupported key algorithms and
	 * provider errors; the cause is only logged at trace level.
	 */
	public static boolean validate(byte[] signature, PublicKey key, AlgorithmParameterSpec params, byte[] message) {
		try {
			String algo = key.getAlgorithm();
			if (isSignatureAlgorithmRSA(algo)) {
				return RsaTools.validate(signature, key, params, message);
			} else if (!isSignatureAlgorithmECDSA(algo)) {
				return false;
			}
			return EcdsaTools.validate(signature, key, params, message);
		} catch (Exception e) {
			Log.trace("Validation failed with message:" + e.getLocalizedMessage(), e);
			return false;
		}
	}

}
