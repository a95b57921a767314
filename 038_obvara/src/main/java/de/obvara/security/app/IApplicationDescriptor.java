package de.obvara.security.app;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.license.ILicenseAccount;

import java.util.List;

/**
 * Describes an application type a device provider offers: its type, its policy and the operations
 * it supports on a device.
 *
 * @param <T> The type of application described.
 */
public interface IApplicationDescriptor<T extends IApplication> {

	/**
	 * @return The device provider declaring this application.
	 */
	public IDeviceProvider<?> getDeviceProvider();

	/**
	 * Identifies the descriptor. The common descriptor uses the application type's class name,
	 * which is null while no type is set.
	 */
	public String getId();

	/**
	 * @return The license account charged by the applications created, null if none.
	 */
	public ILicenseAccount getLicenseAccount();

	/**
	 * @return The operations the application supports on <code>device</code>, null if not known.
	 * @throws ApplicationException
	 */
	public List<String> getOperations(IDevice device) throws ApplicationException;

	/**
	 * @return The policy checked before use, null for none.
	 */
	public IApplicationPolicy<T> getPolicy();

	/**
	 * @return The application interface described, such as the signer interface.
	 */
	public Class<T> getType();

}
