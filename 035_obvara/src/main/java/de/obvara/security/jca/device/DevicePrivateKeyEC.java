/*
 * EC variant of the device key, whose getParams returns the curve parameters of the certificate's
 * public key.
 */
package de.obvara.security.jca.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.crypto.Secret;

import java.security.interfaces.ECKey;
import java.security.spec.ECParameterSpec;

public class DevicePrivateKeyEC extends DevicePrivateKey implements ECKey {

	public DevicePrivateKeyEC(IDevice signerDevice, IX509Principal signerPrincipal, Secret password) {
		super(signerDevice, signerPrincipal, password);
	}

	@Override
	public ECParameterSpec getParams() {
		return ((ECKey) getSignerPublicKey()).getParams();
	}
}
