/*
 * Checked exception with an optional message and no further state.
 */
package de.obvara.security.device.pool.impl;

public class PoolStopped extends Exception {
	public PoolStopped() {
		super();
	}

	public PoolStopped(String message) {
		super(message);
	}
}
