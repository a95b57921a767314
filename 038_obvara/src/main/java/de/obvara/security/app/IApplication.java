package de.obvara.security.app;

import de.obvara.security.device.IDevice;

/**
 * An application bound to one device, such as a signer or a decryptor. An application is created by
 * its device and lives until it is disposed.
 */
public interface IApplication {

	/**
	 * Release all resources held by this application. Disposing twice has no further effect.
	 */
	public void dispose();

	/**
	 * @return The device this application runs on.
	 */
	public IDevice getDevice();

	/**
	 * @return true once {@link #dispose()} has been called.
	 */
	public boolean isDisposed();

	/**
	 * Reset any transient state (for instance a pending license booking).
	 */
	public void reset();

}
