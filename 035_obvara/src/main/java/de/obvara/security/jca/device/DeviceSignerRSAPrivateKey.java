/*
 * RSA variant of the signer-backed private key: it reports RSA and exposes only the modulus, taken
 * from the public key in the signer's certificate.
 */
package de.obvara.security.jca.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.functor.IArgs;

import java.math.BigInteger;
import java.security.interfaces.RSAKey;

/**
 * A private key based on a signer <application>.
 * 
 */
public class DeviceSignerRSAPrivateKey extends DeviceSignerPrivateKey implements
		RSAKey {

	public DeviceSignerRSAPrivateKey(IDevice signerDevice, IArgs signerArgs,
			IX509Principal signerPrincipal) {
		super(signerDevice, signerArgs, signerPrincipal);
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public BigInteger getModulus() {
		// The cast relies on create having chosen this class for a certificate holding an RSAKey.
		return ((RSAKey) getSignerPublicKey()).getModulus();
	}

}
