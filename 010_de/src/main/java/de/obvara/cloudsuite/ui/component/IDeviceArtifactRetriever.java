package de.obvara.cloudsuite.ui.component;

import de.obvara.security.device.IDevice;

import java.util.Iterator;

/**
 * Lists the artifacts (e.g. principals) of a device that a device tree shows below it.
 * 
 * @param <T>
 *            the type of the artifacts
 */
public interface IDeviceArtifactRetriever<T> {

	/**
	 * Called per device on every tree rebuild; the result must not be null.
	 */
	public Iterator<T> listArtifacts(IDevice device);
}
