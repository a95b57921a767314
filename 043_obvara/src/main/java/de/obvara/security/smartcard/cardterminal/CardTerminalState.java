/*
 * Holds an immutable snapshot of a terminal's identifying attributes and feature list, in one of
 * two forms. A successful state stores the read values with every null string turned into an empty
 * one, and has no exception. A failed state, built by createFailed, stores only the exception,
 * with empty strings and an empty feature list. Callers tell the two forms apart with isFailed or
 * getException, not by testing fields.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.reflect.InvocableMethod;

public class CardTerminalState {

	/**
	 * Gives the failed form; its name and version getters return empty strings, never null.
	 */
	static public CardTerminalState createFailed(
			CardApplicationException e) {
		return new CardTerminalState(e);
	}

	private final String firmwareVersion;
	private final String hardwareVersion;
	private final String serialNumber;
	private final String vendor;
	private final String deviceFriendlyName;
	private final String deviceSystemName;
	private final String type;
	private final FeatureList featureList;
	private final String name;
	private final String driverVersion;
	private final CardApplicationException exception;

	protected CardTerminalState(CardApplicationException exception) {
		this.exception = exception;
		this.vendor = "";
		this.name = "";
		this.type = "";
		this.serialNumber = "";
		this.hardwareVersion = "";
		this.firmwareVersion = "";
		this.driverVersion = "";
		this.deviceFriendlyName = "";
		this.deviceSystemName = "";
		// An empty feature list, not null, so callers of getFeatureList on a failed state still
		// get an object to query.
		this.featureList = new FeatureList(new byte[0]);
	}

	public CardTerminalState(String vendor, String name, String type,
			String serialNumber, String hardwareVersion, String firmwareVersion,
			String driverVersion, String deviceFriendlyName,
			String deviceSystemName, FeatureList featureList) {
		this.vendor = checkNull(vendor);
		this.name = checkNull(name);
		this.type = checkNull(type);
		this.serialNumber = checkNull(serialNumber);
		this.hardwareVersion = checkNull(hardwareVersion);
		this.firmwareVersion = checkNull(firmwareVersion);
		this.driverVersion = checkNull(driverVersion);
		this.deviceFriendlyName = checkNull(deviceFriendlyName);
		this.deviceSystemName = checkNull(deviceSystemName);
		// Unlike the string fields, the feature list is stored as passed, so a null value is not
		// replaced.
		this.featureList = featureList;
		this.exception = null;
	}

	/**
	 * Maps null to "": a vendor of null is stored as "", while any other value, including blank
	 * text, is kept as given.
	 */
	private String checkNull(String value) {
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * @return the deviceFriendlyName
	 */
	public String getDeviceFriendlyName() {
		return deviceFriendlyName;
	}

	/**
	 * @return the deviceSystemName
	 */
	public String getDeviceSystemName() {
		return deviceSystemName;
	}

	/**
	 * @return the driverVersion
	 */
	public String getDriverVersion() {
		return driverVersion;
	}

	/**
	 * @return {@code null} if this state could be read successfully or the
	 *         captured problem otherwise
	 */
	public CardApplicationException getException() {
		return exception;
	}

	/**
	 * @return the featureList
	 */
	public FeatureList getFeatureList() {
		return featureList;
	}

	/**
	 * @return the firmwareVersion
	 */
	@InvocableMethod
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * @return the hardwareVersion
	 */
	@InvocableMethod
	public String getHardwareVersion() {
		return hardwareVersion;
	}

	/**
	 * @return the name
	 */
	@InvocableMethod
	public String getName() {
		return name;
	}

	/**
	 * @return the serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the vendor
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * @return {@code true} if this state could not be read successfully
	 */
	public boolean isFailed() {
		// True exactly for states from the failed constructor, since the other constructor always
		// sets the exception to null.
		return exception != null;
	}

	/**
	 * Lists every attribute but leaves out the exception, so a failed state prints with all string
	 * values empty.
	 */
	@Override
	public String toString() {
		return "CardTerminalState [firmwareVersion=" + firmwareVersion
				+ ", hardwareVersion=" + hardwareVersion + ", serialNumber="
				+ serialNumber + ", vendor=" + vendor
				+ ", deviceFriendlyName=" + deviceFriendlyName
				+ ", deviceSystemName=" + deviceSystemName + ", type=" + type
				+ ", featureList=" + featureList + ", name=" + name
				+ ", driverVersion=" + driverVersion + "]";
	}

}
