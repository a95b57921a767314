/*
 * Wraps a public key certificate as a device principal, using the certificate's serial number
 * string as its name. It has a key-owner flag that defaults to false, which PoolDevice sets when
 * it creates the principal.
 */
package de.obvara.security.device.pool.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * A IPrincipal implementation wrapping a {@link IX509PublicKeyCertificate}.
 * 
 * 
 */
public class PoolPrincipal extends CommonX509Principal {

	private boolean keyOwner = false;

	public PoolPrincipal(IDevice device, IX509PublicKeyCertificate certificate) {
		super(device, certificate, certificate.getSerialNumber().toString());
	}

	public boolean isKeyOwner() {
		return keyOwner;
	}

	public void setKeyOwner(boolean keyOwner) {
		this.keyOwner = keyOwner;
	}

}
