package de.obvara.security.device;

/**
 * Classes that implement IDeviceSupport can give access to an associated
 * {@link IDevice}.
 * 
 * 
 */
public interface IDeviceSupport {

	/**
	 * @return The associated {@link IDevice}
	 */
	public IDevice getDevice();

}
