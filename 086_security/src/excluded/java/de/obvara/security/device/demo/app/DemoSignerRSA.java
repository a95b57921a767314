package de.obvara.security.device.demo.app;

import de.obvara.security.device.demo.device.DemoDevice;

/**
 * An RSA signer implementation using a {@link DemoDevice}.
 * 
 * 
 */
public abstract class DemoSignerRSA extends DemoSigner {

	/**
	 * Shared base for the PKCS#1 and PSS RSA variants.
	 */
	public DemoSignerRSA(DemoDevice device) {
		super(device);
	}

}
