package de.obvara.security.app.credential;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.common.CommonDevice;

public abstract class CommonCredentialManager extends CommonSecurityApplication
		implements ICredentialManager {

	/**
	 * Create a new instance of the credential manager with <code>fixedDevice</code>
	 * 
	 * @param fixedDevice
	 *            the device used by the application
	 */
	public CommonCredentialManager(CommonDevice fixedDevice) {
		super(fixedDevice);
	}

	/**
	 * Fixed label, whatever the device or subclass.
	 */
	@Override
	public String getLabel() {
		return "Credential Manager";
	}

	/**
	 * Prefix for codes published by credential managers.
	 */
	@Override
	protected String getPublishCodePrefix() {
		return "credential";
	}
}
