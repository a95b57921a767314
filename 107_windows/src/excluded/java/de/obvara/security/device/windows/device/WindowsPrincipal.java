/*
 * Principal for one public key certificate from the Windows store. It is identified by the
 * certificate's serial number and flagged for whether its key is owned. createCertificate and
 * createIssuer return null, and the certificate is supplied in the constructor.
 */
package de.obvara.security.device.windows.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

public class WindowsPrincipal extends CommonX509Principal {

	private boolean keyOwner = false;

	public WindowsPrincipal(IDevice device,IX509PublicKeyCertificate certificate) {
		super(device, certificate.getSerialNumber().toString());
		setX509PublicKeyCertificate(certificate);
	}

	protected IX509PublicKeyCertificate createCertificate() {
		return null;
	}

	protected CommonX509Principal createIssuer() {
		return null;
	}

	public boolean isKeyOwner() {
		return keyOwner;
	}

	public void setKeyOwner(boolean keyOwner) {
		this.keyOwner = keyOwner;
	}

}
