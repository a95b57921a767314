/*
 * Holds what the code knows about one card PIN: symbolic id, card reference, directory, codec,
 * label, transport data and free-form string properties. Two instances are equal when reference
 * and directory match, so the same PIN found twice compares equal whatever its id or label. A
 * resetting PIN is linked through resettingPinInfo, and createResetPinInfo builds such a PIN and
 * attaches it to its target in one step.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.LiteralMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Information about a pin relevant while working with a card.
 * 
 */
@SuppressWarnings("nls")
public class PinInfo implements IPinInfo {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The target must be a PinInfo, since it is cast to set the back link; the new info is marked
	 * as a reset PIN and returned so the caller can register it too.
	 */
	public static PinInfo createResetPinInfo(IPinInfo pinInfo, String id,
			int reference, IPinCodec pinCodec, CardFileSelector pathInfo,
			boolean resetRetryCounterOnly) {
		PinInfo rpinInfo = new PinInfo(id, reference, pinCodec, pathInfo);
		rpinInfo.setResetPinInfo(true);
		rpinInfo.setResetRetryCounterOnly(resetRetryCounterOnly);
		((PinInfo) pinInfo).setResettingPinInfo(rpinInfo);
		return rpinInfo;
	}

	private final IPinCodec pinCodec;

	private CardFileSelector directory;

	private IMessage label;

	private boolean fixed;

	private boolean resetPinInfo = false;

	private final String id;

	private int referenceId;

	/**
	 * Stays -1 until setTransportLength is called, so callers can tell a missing transport length
	 * from a zero one.
	 */
	private int transportLength = -1;

	private IPinInfo resettingPinInfo;

	private String transportLabel;

	private char[] transportValue;

	/**
	 * Read by lookupProperty and by PinView's context checks, which look for keys such as
	 * "changeable.<context>".
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	private boolean hidden = false;

	private boolean resetRetryCounterOnly;

	public PinInfo(String id, int referenceId, IPinCodec pinCodec,
			CardFileSelector pDirectory) {
		super();
		this.directory = pDirectory;
		this.referenceId = referenceId;
		this.pinCodec = pinCodec;
		this.id = id;
	}

	/**
	 * The first branch catches the same instance; any other IPinInfo matches on reference and
	 * directory alone, and directory must be non-null here or the call throws
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			return true;
		}
		if (obj instanceof IPinInfo) {
			IPinInfo other = (IPinInfo) obj;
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
		// The label is resolved on each call, so a message-backed label follows the current bundle
		// text.
		return label == null ? null : label.getString();
	}

	@Override
	public IPinCodec getPinCodec() {
		return pinCodec;
	}

	public Map<String, String> getProperties() {
		// Returns a copy, so edits by the caller do not reach this PIN, whereas getPropertyNames
		// hands out the map's live key set.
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
		if (transportLabel == null) {
			// With no label set, a default text from the package bundle is returned, so the result
			// is only null if the bundle lookup yields null.
			return Msg.getString("PinInfo.PIN.Transport.label"); //$NON-NLS-1$
		}
		return transportLabel;
	}

	@Override
	public int getTransportLength() {
		return transportLength;
	}

	@Override
	public char[] getTransportValue() {
		return transportValue;
	}

	@Override
	public int hashCode() {
		// Matches equals by mixing only reference and directory; for example reference 3 with a
		// directory hash of 100 gives 103.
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
		return properties.get(name);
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

	/**
	 * An IMessage is kept as is; any other value becomes a literal message of its String.valueOf
	 * text, so Integer 5 gives the label "5".
	 */
	public void setLabel(Object value) {
		if (value == null) {
			label = null;
		} else {
			if (value instanceof IMessage) {
				label = (IMessage) value;
			} else {
				label = LiteralMessage.create(String.valueOf(value));
			}
		}
	}

	/**
	 * The given map is stored, not copied, so later setProperty calls write into the caller's map.
	 */
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	protected void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public void setReference(int referenceId) {
		this.referenceId = referenceId;
	}

	public void setResetPinInfo(boolean resetPinInfo) {
		this.resetPinInfo = resetPinInfo;
	}

	public void setResetRetryCounterOnly(boolean resetRetryCounterOnly) {
		this.resetRetryCounterOnly = resetRetryCounterOnly;
	}

	public void setResettingPinInfo(IPinInfo resetPinInfo) {
		this.resettingPinInfo = resetPinInfo;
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
		// Yields id@directory:label, with "null" for any missing part.
		return getId() + "@" + getDirectory() + ":" + getLabel();
	}

}
