/*
 * Base for encryptors on a device. It only forwards the device to the common security application
 * and reports no certificate unless a subclass overrides getCertificate.
 */
package de.obvara.security.app.encryption;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;

/**
 * default implementation
 * 
 */
public abstract class CommonEncryptor extends CommonSecurityApplication
		implements IEncryptor {

	public CommonEncryptor(CommonDevice device) {
		super(device);
	}

	@Override
	public IX509PublicKeyCertificate getCertificate() {
		return null;
	}

}
