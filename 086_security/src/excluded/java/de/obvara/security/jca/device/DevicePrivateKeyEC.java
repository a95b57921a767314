package de.obvara.security.jca.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.crypto.Secret;

import java.security.interfaces.ECKey;
import java.security.spec.ECParameterSpec;

/**
 * A derived class of {@link DevicePrivateKey} to provide to some important
 * information last minute.
 * 
 */
public class DevicePrivateKeyEC extends DevicePrivateKey implements ECKey {
	public DevicePrivateKeyEC(IDevice<?> device, IX509Principal signer,
			Secret password) {
		super(device, signer, password);
	}

	@Override
	public ECParameterSpec getParams() {
		// The curve parameters come from the signer's public key, since the private key never
		// leaves the device.
		return ((ECKey) getSignerPublicKey()).getParams();
	}
}
