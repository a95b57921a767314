package de.obvara.security.jca.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.crypto.Secret;

import java.math.BigInteger;
import java.security.interfaces.RSAKey;

/**
 * A derived class of {@link DevicePrivateKey} to provide to some important
 * information last minute.
 * 
 */
public class DevicePrivateKeyRSA extends DevicePrivateKey implements RSAKey {
	public DevicePrivateKeyRSA(IDevice<?> device, IX509Principal signer,
			Secret password) {
		super(device, signer, password);
	}

	@Override
	public BigInteger getModulus() {
		// The modulus comes from the signer's public key; the private key itself is not available
		// here.
		return ((RSAKey) getSignerPublicKey()).getModulus();
	}
}
