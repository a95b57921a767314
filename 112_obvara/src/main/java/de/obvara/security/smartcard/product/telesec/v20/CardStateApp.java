/*
 * Gives this card's label and serial number. initialize caches the product's qualified-signature
 * restriction, and getLabel picks its text from it. The serial number comes from the value of the
 * single BER element in file 3F00:2F02, as hex, with one trailing '0' removed. matchSerialNumber
 * accepts a printed number that differs from it only by one trailing '0' on either side.
 */
package de.obvara.security.smartcard.product.telesec.v20;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tlv.common.TlvElement;

import jakarta.annotation.PostConstruct;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {

	private final static CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	private int qSigRestriction;

	public CardStateApp() {
		super();
	}

	@Override
	public String getLabel() {
		// Only the value 1 gives the plain label. -1, and 0 before initialize has run, give the
		// "M" label.
		if (qSigRestriction == 1) {
			return "TeleSec NetKey 3.0";
		}
		return "TeleSec NetKey 3.0 M";
	}

	public int getqSigRestriction() {
		return qSigRestriction;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] gdo = getFileSystem().readBinaryCached(EF_GDO);
			// Content of two bytes or fewer is taken as holding no serial number.
			if (gdo.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement.parseElement(gdo, 0, gdo.length);
			if (element == null) {
				return "00";
			}
			byte[] serialNumber = element.getValue();
			String hexSerial = HexTools.bytesToHexString(serialNumber);
			// remove padding byte
			if (hexSerial.charAt(hexSerial.length() - 1) == '0') {
				// Any trailing '0' digit is cut off. For example, value bytes 12 34 50 give
				// "123450", which becomes "12345".
				hexSerial = hexSerial.substring(0, hexSerial.length() - 1);
			}
			return hexSerial;
		} catch (CardFileNotFoundException cnfe) {
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}

	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// This runs after the parent setup, and getLabel depends on the value it stores.
		qSigRestriction = getCardProduct().getQSigRestriction(getCardConnection());
	}

	@Override
	public boolean matchSerialNumber(String printedNumber) throws CardApplicationException {
		if (StringTools.isEmpty(printedNumber)) {
			return false;
		}
		String cardSerial = getSerialNumber();
		if (cardSerial.equals(printedNumber)) {
			// direct match
			return true;
		}
		// check for pad byte problems at end
		if (cardSerial.equals(printedNumber + "0")) {
			return true;
		}
		if (printedNumber.equals(cardSerial + "0")) {
			return true;
		}
		return false;
	}

	public void setqSigRestriction(int qSigRestriction) {
		this.qSigRestriction = qSigRestriction;
	}

}
