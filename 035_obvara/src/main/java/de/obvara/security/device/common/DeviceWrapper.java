/*
 * Holds one IDevice so that DeviceQuery can expose it to its expression under the name "device";
 * create only calls the constructor.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;

/**
 * A wrapper around {@link IDevice}s.
 * 
 * 
 */
public class DeviceWrapper {

	public static DeviceWrapper create(IDevice device) {
		return new DeviceWrapper(device);
	}

	private final IDevice device;

	protected DeviceWrapper(IDevice device) {
		this.device = device;
	}

	public IDevice getDevice() {
		return device;
	}
}
