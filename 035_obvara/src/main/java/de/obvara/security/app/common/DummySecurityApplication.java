/*
 * A minimal concrete common security application that only supplies the publish code prefix
 * "dummy".
 */
package de.obvara.security.app.common;

import de.obvara.security.device.common.CommonDevice;

public class DummySecurityApplication extends CommonSecurityApplication {

	public DummySecurityApplication(CommonDevice device) {
		super(device);
	}

	@Override
	protected String getPublishCodePrefix() {
		return "dummy";
	}

}
