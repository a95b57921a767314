/*
 * Declares the read-only management attributes of a pool device, on top of the common device
 * attributes it inherits.
 */
package de.obvara.security.device.pool.jmx;

import de.obvara.security.device.jmx.JmxCommonDeviceMBean;

public interface JmxPoolDeviceMBean extends JmxCommonDeviceMBean {

	int getActiveEntryCount();

	int getEntryCount();

	int getLicensedActiveEntryCount();

	int getMaxActiveEntryCount();

	int getMaxEntryCount();

	int getPending();

	String getRunState();

}
