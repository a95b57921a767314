/*
 * RSA variant of the device key, whose getModulus returns the modulus of the certificate's public
 * key, which the key pair shares.
 */
package de.obvara.security.jca.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.crypto.Secret;

import java.math.BigInteger;
import java.security.interfaces.RSAKey;

public class DevicePrivateKeyRSA extends DevicePrivateKey implements RSAKey {

	public DevicePrivateKeyRSA(IDevice signerDevice, IX509Principal signerPrincipal, Secret password) {
		super(signerDevice, signerPrincipal, password);
	}

	@Override
	public BigInteger getModulus() {
		return ((RSAKey) getSignerPublicKey()).getModulus();
	}
}
