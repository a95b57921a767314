/*
 * Base for key managers on a device. It forwards the device to the common security application and
 * fixes the icon name and display label shown for it.
 */
package de.obvara.security.app.key;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.common.CommonDevice;

/**
 * Manager for Keys.
 * 
 */
public abstract class CommonKeyManager extends CommonSecurityApplication
		implements IKeyManager {

	public CommonKeyManager(CommonDevice device) {
		super(device);
	}

	@Override
	public String getIconName() {
		return "security/keymanager"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "Key Manager"; //$NON-NLS-1$
	}

}
