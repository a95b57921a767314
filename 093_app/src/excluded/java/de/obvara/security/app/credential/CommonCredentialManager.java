/*
 * Base for credential-manager applications bound to a device. It hands the device to the common
 * security application and reports a fixed display label.
 */
package de.obvara.security.app.credential;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.common.CommonDevice;

public abstract class CommonCredentialManager extends CommonSecurityApplication
		implements ICredentialManager {

	public CommonCredentialManager(CommonDevice device) {
		super(device);
	}

	@Override
	public String getLabel() {
		return "Credential Manager"; //$NON-NLS-1$
	}

}
