/*
 * Holds the description of one card PIN: the reference number and card directory that identify it,
 * the codec for its value, optional transport (initial) PIN data, a display label, flags and free
 * string properties. Two records are equal when their reference and directory match, and hashCode
 * follows the same two fields. The static factory builds a reset PIN record and stores it on the
 * given PUK record, so the PUK points to the PIN it resets.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.message.IMessageBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Basic information record for a verify/unlock pin.
 * 
 */
public class PinInfo implements IPinInfo {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Builds a PIN record marked as resettable and stores it as the resetting PIN of pukInfo;
	 * pukInfo must be a PinInfo, since it is cast before the setter is called.
	 */
	public static PinInfo createResetPinInfo(IPinInfo pukInfo, String id,
			int reference, IPinCodec pinCodec, CardFileSelector directory,
			boolean resetRetryCounterOnly) {
		PinInfo resetPinInfo = new PinInfo(id, reference, pinCodec, directory);
		resetPinInfo.setResetPinInfo(true);
		resetPinInfo.setResetRetryCounterOnly(resetRetryCounterOnly);
		((PinInfo) pukInfo).setResettingPinInfo(resetPinInfo);
		return resetPinInfo;
	}

	private final IPinCodec pinCodec;

	private CardFileSelector directory;

	private int referenceId;

	/**
	 * Stays -1 until setTransportLength is called.
	 */
	private int transportLength = -1;

	/**
	 * On a PUK record this holds the PIN record that the factory linked to it.
	 */
	private IPinInfo resettingPinInfo;

	private String transportLabel;

	private char[] transportValue;

	/**
	 * setProperties swaps in the caller's map itself, so later setProperty calls write into that
	 * map.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	private boolean hidden = false;

	private boolean resetPinInfo = false;

	private String label;

	private boolean resetRetryCounterOnly;

	private boolean fixed;

	private final String id;

	public PinInfo(String id, int reference, IPinCodec pinCodec,
			CardFileSelector directory) {
		super();
		this.directory = directory;
		this.referenceId = reference;
		this.pinCodec = pinCodec;
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		// The superclass is Object, so this branch matches only the same instance.
		if (super.equals(obj)) {
			return true;
		}
		if (obj instanceof IPinInfo) {
			IPinInfo pinInfo = (IPinInfo) obj;
			// Only reference and directory count; label, id and flags are ignored, and the
			// directory must be non-null.
			return (referenceId == pinInfo.getReference())
					&& directory.equals(pinInfo.getDirectory());
		}
		return false;
	}

	public CardFileSelector getDirectory() {
		return directory;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public IPinCodec getPinCodec() {
		return pinCodec;
	}

	public Map<String, String> getProperties() {
		// A copy, so callers cannot change this record's properties through it.
		return new HashMap<String, String>(properties);
	}

	public Set<String> getPropertyNames() {
		// Unlike getProperties this is the map's live key view, so removing a name here removes
		// that property.
		return properties.keySet();
	}

	public int getReference() {
		return referenceId;
	}

	public IPinInfo getResettingPinInfo() {
		return resettingPinInfo;
	}

	public String getTransportLabel() {
		// Without an explicit transport label the text comes from the message bundle.
		if (transportLabel == null) {
			return Msg.getString("PinInfo.PIN.Transport.label"); //$NON-NLS-1$
		}
		return transportLabel;
	}

	public int getTransportLength() {
		return transportLength;
	}

	public char[] getTransportValue() {
		return transportValue;
	}

	@Override
	public int hashCode() {
		// Matches equals: equal reference and equal directories give the same sum.
		return referenceId + directory.hashCode();
	}

	public boolean isFixed() {
		return fixed;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isResetPinInfo() {
		return resetPinInfo;
	}

	public boolean isResetRetryCounterOnly() {
		return resetRetryCounterOnly;
	}

	public String lookupProperty(String key) {
		return properties.get(key);
	}

	public void setDirectory(CardFileSelector directory) {
		this.directory = directory;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	protected void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public void setReference(int reference) {
		this.referenceId = reference;
	}

	public void setResetPinInfo(boolean resetPin) {
		this.resetPinInfo = resetPin;
	}

	public void setResetRetryCounterOnly(boolean resetRetryCounterOnly) {
		this.resetRetryCounterOnly = resetRetryCounterOnly;
	}

	public void setResettingPinInfo(IPinInfo resetting) {
		this.resettingPinInfo = resetting;
	}

	public void setTransportLabel(String value) {
		this.transportLabel = value;
	}

	public void setTransportLength(int value) {
		this.transportLength = value;
	}

	public void setTransportValue(char[] value) {
		this.transportValue = value;
	}

	@Override
	public String toString() {
		// For example id "pin1" with label "User" prints as "pin1@" plus the directory's text plus
		// ":User".
		return getId() + "@" + getDirectory() + ":" + getLabel(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
