/*
 * Reads reader identity strings (driver version, firmware version, product type and vendor) by
 * sending a command APDU to the reader with class 0xFF, instruction 0x9A, P1 0x01 and a P2 that
 * picks the attribute. Each method decodes the response data as a string. On Mac, or when the
 * exchange fails with any other CardException, it uses the inherited attribute reading instead.
 * Card reset and unavailable errors are wrapped in CardApplicationException and rethrown, so
 * callers see them rather than a fallback value.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.system.SystemTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EIDCardTerminalStateApplication extends
		CardTerminalStateApplication {
	private static final Logger Log = LoggerFactory
			.getLogger(EIDCardTerminalStateApplication.class);

	@Override
	protected String readDriverVersion(AttributeReader attrReader)
			throws CardApplicationException {
		//
		// on Mac, use the generic attribute reading instead
		//
		if (SystemTools.isMac()) {
			// On Mac the command is never sent.
			return super.readDriverVersion(attrReader);
		}
		try {
			// P2 0x07 selects the driver version. The other readers use 0x06 for firmware, 0x03
			// for product and 0x01 for vendor.
			RequestAPDU request = new RequestAPDU(0xFF, 0x9a, 0x01, 0x07, 0,
					false);
			request.setLabel("EID get driver version");
			ResponseAPDU res = getCardConnection().transmit(request);
			// new String(byte[]) uses the platform default charset and keeps every byte, so any
			// padding in the response stays in the result.
			return new String(res.getData());
		} catch (CardReset e) {
			// A reset or an unavailable card must not be masked by the fallback, so it is wrapped
			// and propagated.
			throw CardApplicationException.create(e);
		} catch (CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.debug("Failed reading TR-3119 attribute 'driver':"
					+ e.getLocalizedMessage());
			// Any other card error is only logged at debug level, and the generic attribute
			// reading supplies the value.
			return super.readDriverVersion(attrReader);
		}
	}

	@Override
	protected String readFirmwareVersion(AttributeReader attrReader)
			throws CardApplicationException {
		//
		// on Mac, use the generic attribute reading instead
		//
		if (SystemTools.isMac()) {
			return super.readFirmwareVersion(attrReader);
		}
		try {
			// P2 0x06 selects the firmware version.
			RequestAPDU request = new RequestAPDU(0xFF, 0x9a, 0x01, 0x06, 0,
					false);
			request.setLabel("EID get firmwares version");
			ResponseAPDU res = getCardConnection().transmit(request);
			return new String(res.getData());
		} catch (CardReset e) {
			throw CardApplicationException.create(e);
		} catch (CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.debug("Failed reading TR-3119 attribute 'firmware':"
					+ e.getLocalizedMessage());
			return super.readFirmwareVersion(attrReader);
		}
	}

	@Override
	protected String readType(AttributeReader attrReader)
			throws CardApplicationException {
		//
		// on Mac, use the generic attribute reading instead
		//
		if (SystemTools.isMac()) {
			return super.readType(attrReader);
		}
		try {
			// P2 0x03 selects the product, which is returned as the type.
			RequestAPDU request = new RequestAPDU(0xFF, 0x9a, 0x01, 0x03, 0,
					false);
			request.setLabel("EID get product");
			ResponseAPDU res = getCardConnection().transmit(request);
			return new String(res.getData());
		} catch (CardReset e) {
			throw CardApplicationException.create(e);
		} catch (CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.debug("Failed reading TR-3119 attribute 'product':"
					+ e.getLocalizedMessage());
			return super.readType(attrReader);
		}
	}

	@Override
	protected String readVendor(AttributeReader attrReader)
			throws CardApplicationException {
		//
		// on Mac, use the generic attribute reading instead
		//
		if (SystemTools.isMac()) {
			return super.readVendor(attrReader);
		}
		try {
			// P2 0x01 selects the vendor.
			RequestAPDU request = new RequestAPDU(0xFF, 0x9a, 0x01, 0x01, 0,
					false);
			request.setLabel("EID get vendor");
			ResponseAPDU res = getCardConnection().transmit(request);
			return new String(res.getData());
		} catch (CardReset e) {
			throw CardApplicationException.create(e);
		} catch (CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			Log.debug("Failed reading TR-3119 attribute 'vendor':"
					+ e.getLocalizedMessage());
			return super.readVendor(attrReader);
		}
	}
}
