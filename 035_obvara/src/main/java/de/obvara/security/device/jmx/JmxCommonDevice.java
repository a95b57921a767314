/*
 * Adapts a CommonDevice to the JmxCommonDeviceMBean getters and reads live values from the wrapped
 * device on each call, caching nothing. It extends NotificationBroadcasterSupport so that the bean
 * can also send JMX notifications.
 */
package de.obvara.security.device.jmx;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.license.LicenseEnvironment;

import javax.management.NotificationBroadcasterSupport;

/**
 * A generic {@link CommonDevice} wrapper to expose JMX properties.
 * 
 * 
 */
public class JmxCommonDevice<T extends CommonDevice>
		extends NotificationBroadcasterSupport
		implements JmxCommonDeviceMBean {

	private final T device;

	public JmxCommonDevice(T device) {
		this.device = device;
	}

	public T getDevice() {
		return device;
	}

	@Override
	public String getId() {
		return device.getId();
	}

	@Override
	public String getState() {
		return getDevice().getState().getId();
	}

	@Override
	public String getStateReason() {
		return getDevice().getStateReason();
	}

	/**
	 * The type is the runtime class name, so a subclass of CommonDevice reports its own name.
	 */
	@Override
	public String getType() {
		return device.getClass().getName();
	}

	@Override
	public boolean isEnabled() {
		return getDevice().isEnabled();
	}

	/**
	 * A device without a license product counts as licensed. Otherwise the current
	 * LicenseEnvironment decides whether that product's license state is valid.
	 */
	@Override
	public boolean isLicensed() {
		return (device.getLicenseProduct() == null) || LicenseEnvironment
				.get().getLicenseProductState(device.getLicenseProduct())
				.isValid();
	}

}
