/*
 * Abstract base for timestamp creators, binding one device through the common security application
 * superclass; concrete subclasses supply the interface methods.
 */
package de.obvara.security.app.timestamp;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.common.CommonDevice;

abstract public class CommonTimestampCreator extends CommonSecurityApplication
		implements ITimestampCreator {

	/**
	 * Only hands the device to the superclass constructor and adds no state of its own.
	 */
	public CommonTimestampCreator(CommonDevice device) {
		super(device);
	}

}
