/*
 * Adds no behaviour of its own: it only ties the device-bound application base to the security,
 * authentication, restriction and license interfaces, and leaves their methods to subclasses.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.IRestrictedApplication;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.IDevice;
import de.obvara.tools.license.ILicenseAccountSupport;
import de.obvara.tools.license.ILicenseStateSupport;

/**
 * A securityApplication base implementation.
 *
 */
public abstract class AbstractSecurityApplication extends
		AbstractApplication implements ISecurityApplication,
		IAuthenticatedApplication, IRestrictedApplication, ILicenseStateSupport,
		ILicenseAccountSupport {

	protected AbstractSecurityApplication(IDevice device) {
		super(device);
	}

}
