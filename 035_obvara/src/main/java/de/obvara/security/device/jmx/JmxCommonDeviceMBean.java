package de.obvara.security.device.jmx;

/**
 * A JMX exposure interface for a device.
 * <p>
 * 
 */
public interface JmxCommonDeviceMBean {

	/**
	 * Getters exposed as read-only JMX attributes of a device.
	 */
	String getId();

	String getState();

	String getStateReason();

	String getType();

	boolean isEnabled();

	boolean isLicensed();

}
