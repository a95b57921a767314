/*
 * Reads a terminal's identifying attributes into a CardTerminalState when the application is
 * initialized. After the inherited feature list is read, readAttributeList creates an
 * AttributeReader on the card connection and calls one protected read method per field, so a
 * subclass can override how a single attribute is obtained. getCardTerminalState returns the state
 * last built, or null before initialize.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardTerminalStateApplication extends CardTerminalApplicationAdapter
		implements ICardTerminalStateApplication {

	private static final Logger Log = LoggerFactory
			.getLogger(CardTerminalStateApplication.class);

	private CardTerminalState state;

	@Override
	public CardTerminalState getCardTerminalState() {
		return state;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// Must run first, because the state built below embeds the feature list that this call
		// reads.
		super.initialize();
		state = readAttributeList();
	}

	protected CardTerminalState readAttributeList()
			throws CardApplicationException {
		AttributeReader attrReader = new AttributeReader(getCardConnection());

		// Reads run in this order. A reset or unavailable card in any of them aborts the rest with
		// a CardApplicationException, and no state is assigned.
		String vendor = readVendor(attrReader);
		String type = readType(attrReader);
		String serialNo = readSerialNumber(attrReader);
		String hardwareVersion = readHardwareVersion(attrReader);
		String firmwareVersion = readFirmwareVersion(attrReader);
		String driverVersion = readDriverVersion(attrReader);
		String deviceFriendlyName = readDeviceFriendlyName(attrReader);
		String deviceSystemName = readDeviceSystemName(attrReader);

		// synthesize a name if there is no better (correctly formed) from
		// reader
		String name = StringTools.isEmpty(deviceFriendlyName) ? getCardTerminalName()
				: deviceFriendlyName;

		// The name falls back to the terminal's own name when the friendly name is empty, which
		// includes the case where reading it failed and gave "".
		return new CardTerminalState(vendor, name, type, serialNo,
				hardwareVersion, firmwareVersion, driverVersion,
				deviceFriendlyName, deviceSystemName, getFeatureList());
	}

	/**
	 * CardReset and CardUnavailable are rethrown wrapped in CardApplicationException. Any other
	 * CardException is logged at debug level and gives an empty string, so a reader that lacks one
	 * attribute still yields a state. The other attribute reads below follow the same pattern.
	 */
	protected String readDeviceFriendlyName(AttributeReader attrReader)
			throws CardApplicationException {
		try {
			return attrReader.getAttrDeviceFriendlyName();
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.debug(e.getLocalizedMessage(), e);
			return "";
		}
	}

	protected String readDeviceSystemName(AttributeReader attrReader)
			throws CardApplicationException {
		try {
			return attrReader.getAttrDeviceSystemName();
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.debug(e.getLocalizedMessage(), e);
			return "";
		}
	}

	/**
	 * No attribute is read; the driver version is always empty unless a subclass overrides this.
	 */
	protected String readDriverVersion(AttributeReader attrReader)
			throws CardApplicationException {
		return "";
	}

	/**
	 * Reuses the hardware version read, so both fields hold the same value and the version
	 * attribute is fetched twice.
	 */
	protected String readFirmwareVersion(AttributeReader attrReader)
			throws CardApplicationException {
		return readHardwareVersion(attrReader);
	}

	protected String readHardwareVersion(AttributeReader attrReader)
			throws CardApplicationException {
		try {
			return attrReader.getAttrVendorIfdVersion();
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.debug(e.getLocalizedMessage(), e);
			return "";
		}
	}

	/**
	 * The reader itself already maps PC/SC error 0x32 to "0", so this field can hold "0" as well
	 * as "".
	 */
	protected String readSerialNumber(AttributeReader attrReader)
			throws CardApplicationException {
		try {
			return attrReader.getAttrVendorIfdSerialNo();
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.debug(e.getLocalizedMessage(), e);
			return "";
		}
	}

	protected String readType(AttributeReader attrReader)
			throws CardApplicationException {
		try {
			return attrReader.getAttrVendorIfdType();
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.debug(e.getLocalizedMessage(), e);
			return "";
		}
	}

	protected String readVendor(AttributeReader attrReader)
			throws CardApplicationException {
		try {
			return attrReader.getVendorName();
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.debug(e.getLocalizedMessage(), e);
			return "";
		}
	}

	@Override
	public String toString() {
		if (state != null) {
			return state.toString();
		}
		return super.toString();
	}

}
