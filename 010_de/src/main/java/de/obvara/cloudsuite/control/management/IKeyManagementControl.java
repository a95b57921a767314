package de.obvara.cloudsuite.control.management;

import de.obvara.cloudsuite.control.common.IDeviceControl;

/**
 * A control to perform key management operations.
 */
public interface IKeyManagementControl extends IDeviceControl {

	/**
	 * Generates a new key pair on the device managed by this control.
	 */
	void generateKeyPair();

}
