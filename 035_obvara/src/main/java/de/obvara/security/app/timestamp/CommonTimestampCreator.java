/*
 * Base for timestamp creators that work through a device: the constructor hands the device to the
 * common security application, and published codes get the "timestamp" prefix.
 */
package de.obvara.security.app.timestamp;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.common.CommonDevice;

/**
 * The abstract implementation of {@link ITimestampCreator}.
 * 
 * 
 */
public abstract class CommonTimestampCreator extends CommonSecurityApplication implements ITimestampCreator {

	public CommonTimestampCreator(CommonDevice device) {
		super(device);
	}

	@Override
	protected String getPublishCodePrefix() {
		return "timestamp";
	}

}
