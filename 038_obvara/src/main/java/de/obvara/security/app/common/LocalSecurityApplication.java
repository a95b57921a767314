package de.obvara.security.app.common;

import de.obvara.security.device.common.CommonDevice;

/**
 * Base of security applications that do their work in this process (for example by calling a
 * remote service), with no token or key of their own to log in to: authentication completes at
 * once.
 */
public abstract class LocalSecurityApplication extends CommonSecurityApplication {

	/**
	 * Only passes the device on; subclasses supply all behaviour.
	 */
	protected LocalSecurityApplication(CommonDevice device) {
		super(device);
	}
}
