package de.obvara.cloudsuite.control.management;

import de.obvara.cloudsuite.control.common.IDeviceControl;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;

/**
 * A control to perform any user operations on security credentials.
 * <ul>
 * <li>PIN changes</li>
 * <li>PIN reset with PUK</li>
 * <li>Initialize new token with PIN/PUK</li>
 * </ul>
 * 
 */
public interface ICredentialManagementControl<R> extends IDeviceControl<R> {

	/**
	 * Starts a PIN change for the credential; the work runs asynchronously.
	 */
	void changeCredential(ICredential credential);

	ICredentialFilter getCredentialFilter();

	void initializeCredential(ICredential credential);

	/**
	 * Starts a PIN reset, typically with the PUK; the work runs asynchronously.
	 */
	void resetCredential(ICredential pinCredential);

}
