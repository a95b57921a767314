/*
 * Principal for a keystore device certificate, named by the certificate's serial number, with
 * cached secrets allowed and a keyOwner flag that starts false.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

public class KeystorePrincipal extends CommonX509Principal {

	private boolean keyOwner = false;

	public KeystorePrincipal(IDevice device, IX509PublicKeyCertificate certificate) {
		super(device, certificate, certificate.getSerialNumber().toString());
		setAllowSecretFromCache(true);
	}

	public boolean isKeyOwner() {
		return keyOwner;
	}

	public void setKeyOwner(boolean keyOwner) {
		this.keyOwner = keyOwner;
	}

}
