/*
 * Elliptic-curve variant of the signer-backed private key: it reports ECDSA and takes its curve
 * parameters from the public key in the signer's certificate.
 */
package de.obvara.security.jca.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.functor.IArgs;

import java.security.interfaces.ECKey;
import java.security.spec.ECParameterSpec;

/**
 * A private key based on a signer <application>.
 * 
 */
public class DeviceSignerECPrivateKey extends DeviceSignerPrivateKey implements
		ECKey {

	public DeviceSignerECPrivateKey(IDevice signerDevice, IArgs signerArgs,
			IX509Principal signerPrincipal) {
		super(signerDevice, signerArgs, signerPrincipal);
	}

	@Override
	public String getAlgorithm() {
		return "ECDSA";
	}

	@Override
	public ECParameterSpec getParams() {
		// The cast holds when create chose this class, because create tests for an ECKey first.
		return ((ECKey) getSignerPublicKey()).getParams();
	}

}
