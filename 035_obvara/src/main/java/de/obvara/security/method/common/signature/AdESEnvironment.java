/*
 * Holds a configurable default timestamp device for AdES signing, with the instance obtained
 * through ServiceLocator. It builds a timestamp creator from that device, or returns null when
 * none is set.
 */
package de.obvara.security.method.common.signature;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.servicelocator.ServiceLocator;

public class AdESEnvironment {

	public static AdESEnvironment get() {
		return ServiceLocator.get().get(AdESEnvironment.class);
	}

	private Object defaultTimestampDevice;

	public ITimestampCreator createDefaultTimestampCreator()
			throws ObjectCreationException {
		if (getDefaultTimestampDevice() == null) {
			// If no device is configured, the method returns null instead of failing.
			return null;
		}
		return TimestampTools.createTimestampCreator(getDefaultTimestampDevice());
	}

	public Object getDefaultTimestampDevice() {
		return defaultTimestampDevice;
	}

	public void setDefaultTimestampDevice(Object defaultTimestampDevice) {
		this.defaultTimestampDevice = defaultTimestampDevice;
	}

}
