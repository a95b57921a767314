/*
 * Holds what is known about one card PIN: where it lives, its reference number, its codec,
 * transport PIN details, optional properties and links between reset PINs. Two PIN infos are equal
 * when their reference number and directory are equal, matching hashCode. createResetPinInfo
 * builds a reset PIN and records it on the PIN passed in, so the link between the two is set from
 * the reset side.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.message.IMessageBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PinInfo implements IPinInfo {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Creates a reset PIN and stores it as the resetting PIN info of resettingPinInfo, which must
	 * therefore be a PinInfo. The returned object itself keeps no pointer back.
	 */
	public static PinInfo createResetPinInfo(IPinInfo resettingPinInfo, String id, int referenceId, IPinCodec pinCodec, CardFileSelector directory, boolean resetRetryCounterOnly) {
		PinInfo result = new PinInfo(id, referenceId, pinCodec, directory);
		result.setResetPinInfo(true);
		result.setResetRetryCounterOnly(resetRetryCounterOnly);
		((PinInfo) resettingPinInfo).setResettingPinInfo(result);
		return result;
	}

	private CardFileSelector directory;

	private String label;

	private boolean fixed;

	private final String id;

	private int referenceId;

	private final IPinCodec pinCodec;

	/**
	 * -1 stands for an unset transport length, which is also what the builder passes when the
	 * attribute is absent.
	 */
	private int transportLength = -1;

	private IPinInfo resettingPinInfo;

	private String transportLabel;

	private char[] transportValue;

	/**
	 * Starts as an empty map; setProperties replaces it with the caller's map instead of copying
	 * it.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	private boolean hidden = false;

	private boolean resetPinInfo = false;

	private boolean resetRetryCounterOnly;

	public PinInfo(String id, int referenceId, IPinCodec pinCodec,
			CardFileSelector directory) {
		super();
		this.directory = directory;
		this.referenceId = referenceId;
		this.pinCodec = pinCodec;
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		// Object.equals is identity, so the same instance is equal without further checks.
		if (super.equals(obj)) {
			return true;
		}
		if (obj instanceof IPinInfo) {
			IPinInfo other = (IPinInfo) obj;
			// Identity ignores id, label and codec: two infos with reference 3 in the same
			// directory are equal even if their ids differ.
			return referenceId == other.getReference()
					&& directory.equals(other.getDirectory());
		}
		return false;
	}

	@Override
	public CardFileSelector getDirectory() {
		return directory;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public IPinCodec getPinCodec() {
		return pinCodec;
	}

	/**
	 * Returns a copy, so changing it does not affect this PIN; getPropertyNames, by contrast,
	 * returns the live key set.
	 */
	public Map<String, String> getProperties() {
		return new HashMap<String, String>(properties);
	}

	@Override
	public Set<String> getPropertyNames() {
		return properties.keySet();
	}

	@Override
	public int getReference() {
		return referenceId;
	}

	@Override
	public IPinInfo getResettingPinInfo() {
		return resettingPinInfo;
	}

	@Override
	public String getTransportLabel() {
		// Without a configured label, the text comes from the package message bundle.
		if (transportLabel == null) {
			return Msg.getString("PinInfo.PIN.Transport.label");//$NON-NLS-1$
		} else {
			return transportLabel;
		}
	}

	@Override
	public int getTransportLength() {
		return transportLength;
	}

	@Override
	public char[] getTransportValue() {
		return transportValue;
	}

	/**
	 * Combines the same two fields as equals, so equal infos hash alike; for example, reference 3
	 * with a directory hash of 100 gives 103.
	 */
	@Override
	public int hashCode() {
		return referenceId + directory.hashCode();
	}

	@Override
	public boolean isFixed() {
		return fixed;
	}

	public boolean isHidden() {
		return hidden;
	}

	@Override
	public boolean isResetPinInfo() {
		return resetPinInfo;
	}

	@Override
	public boolean isResetRetryCounterOnly() {
		return resetRetryCounterOnly;
	}

	@Override
	public String lookupProperty(String name) {
		return (String) properties.get(name);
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

	public void setResetPinInfo(boolean resetPinInfo) {
		this.resetPinInfo = resetPinInfo;
	}

	public void setResetRetryCounterOnly(boolean resetRetryCounterOnly) {
		this.resetRetryCounterOnly = resetRetryCounterOnly;
	}

	public void setResettingPinInfo(IPinInfo resettingPinInfo) {
		this.resettingPinInfo = resettingPinInfo;
	}

	public void setTransportLabel(String transportLabel) {
		this.transportLabel = transportLabel;
	}

	public void setTransportLength(int transportLength) {
		this.transportLength = transportLength;
	}

	public void setTransportValue(char[] transportValue) {
		this.transportValue = transportValue;
	}

	@Override
	public String toString() {
		return getId() + '@' + getDirectory() + ':' + getLabel();
	}
}
