/*
 * Builds ECDH keys through the Bouncy Castle provider. It makes a private key from a curve spec
 * and a scalar, a public key from a curve spec and a point, or a new key pair from a curve spec.
 * Each call gets its own factory or generator, so no state is shared.
 */
package de.obvara.security.algorithm.ec;

import de.obvara.tools.crypto.CryptoTools;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

public class EcdhTools {

	public static ECPrivateKey createPrivateKey(ECParameterSpec params, BigInteger s)
			throws GeneralSecurityException {
		// If the "BC" provider is not registered, getInstance throws NoSuchProviderException.
		KeyFactory factory = KeyFactory.getInstance("ECDH", "BC");
		ECPrivateKeySpec keySpec = new ECPrivateKeySpec(s, params);
		return (ECPrivateKey) factory.generatePrivate(keySpec);
	}

	public static ECPublicKey createPublicKey(ECParameterSpec params, ECPoint w)
			throws GeneralSecurityException {
		KeyFactory factory = KeyFactory.getInstance("ECDH", "BC");
		ECPublicKeySpec keySpec = new ECPublicKeySpec(w, params);
		return (ECPublicKey) factory.generatePublic(keySpec);
	}

	public static KeyPair generateKeyPair(ECParameterSpec params) throws GeneralSecurityException {

		KeyPairGenerator generator = KeyPairGenerator.getInstance("ECDH", "BC");
		// The curve spec fixes the curve of the new pair, and CryptoTools supplies the random
		// source.
		generator.initialize(params, CryptoTools.createSecureRandom());
		KeyPair pair = generator.generateKeyPair();

		return pair;
	}
}
