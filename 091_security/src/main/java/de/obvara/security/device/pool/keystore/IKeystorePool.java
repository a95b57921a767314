/*
 * Contract for keystore pools requiring a housekeeping cleanup method.
 */
package de.obvara.security.device.pool.keystore;

public interface IKeystorePool {

	/**
	 * clean up
	 */
	public void housekeeping();

}
