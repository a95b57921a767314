/*
 * Base for principal administration applications on a device. It passes the device to the common
 * security application and supplies a fixed icon path and display label for listing it.
 */
package de.obvara.security.app.principal;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.common.CommonDevice;

/**
 * Administration for principals.
 * 
 */
public abstract class CommonPrincipalAdministration extends
		CommonSecurityApplication implements IPrincipalAdministration {

	public CommonPrincipalAdministration(CommonDevice device) {
		super(device);
	}

	@Override
	public String getIconName() {
		return "security/principalmanager"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "Principal Administration"; //$NON-NLS-1$
	}
}
