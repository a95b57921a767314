/*
 * Exposes a pool device's entry counts, pending count and state as management attributes. Every
 * getter goes through the wrapped device to its pool at call time, so no value is cached here.
 */
package de.obvara.security.device.pool.jmx;

import de.obvara.security.device.jmx.JmxCommonDevice;
import de.obvara.security.device.pool.device.PoolDevice;

public class JmxPoolDevice extends JmxCommonDevice<PoolDevice> implements
		JmxPoolDeviceMBean {

	public JmxPoolDevice(PoolDevice device) {
		super(device);
	}

	@Override
	public int getActiveEntryCount() {
		return getDevice().getPool().getActiveEntryCount();
	}

	@Override
	public int getEntryCount() {
		return getDevice().getPool().getEntryCount();
	}

	@Override
	public int getLicensedActiveEntryCount() {
		return getDevice().getPool().getLicensedActiveEntryCount();
	}

	@Override
	public int getMaxActiveEntryCount() {
		return getDevice().getPool().getMaxActiveEntryCount();
	}

	@Override
	public int getMaxEntryCount() {
		return getDevice().getPool().getMaxEntryCount();
	}

	@Override
	public int getPending() {
		return getDevice().getPool().getPending();
	}

	@Override
	public String getRunState() {
		// The attribute is named run state, but its value comes from the pool's getState.
		return getDevice().getPool().getState();
	}

}
