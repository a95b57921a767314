/*
 * Provider whose devices are those of all timestamp-capable providers. It registers itself in the
 * global registry on init, and updateDevices refills its devices from TimestampTools.getDevices
 * after the inherited update.
 */
package de.obvara.security.device.timestamp.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;

import jakarta.annotation.PostConstruct;

public class VirtualTimestampDeviceProvider extends
		CommonDeviceProvider<CommonDevice<?>> {

	@Override
	@PostConstruct
	public void init() {
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	@Override
	protected void updateDevices() {
		super.updateDevices();
		for (IDevice device : TimestampTools.getDevices()) {
			basicRegisterDevice((CommonDevice) device);
		}
	}

}
