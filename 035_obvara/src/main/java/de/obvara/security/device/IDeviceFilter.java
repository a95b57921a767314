package de.obvara.security.device;

/**
 * Filter criteria for selecting a subset of devices.
 * 
 * 
 */
public interface IDeviceFilter {

	/**
	 * Returns true to keep the device; DeviceTools uses this to match devices by id.
	 */
	public boolean accept(IDevice device);

}
