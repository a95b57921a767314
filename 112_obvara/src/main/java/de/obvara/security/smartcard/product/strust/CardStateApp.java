/*
 * Tracks the state of an S-Trust card. initialize asks the card product for its qSign restriction
 * and stores it, and getLabel picks one of two labels from that value. The serial number comes
 * from the cached EF.GDO file, which is parsed as one BER-TLV element and returned as the hex
 * string of its value. "00" stands for a missing, too short or unparsable file. matchSerialNumber
 * compares a given number with that serial, either whole or by its inner section.
 */
package de.obvara.security.smartcard.product.strust;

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

/**
 * The card state of an S-Trust card.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	static private final CardFilePath EF_GDO = new CardFilePath(":3F00:2F02");

	private int qSigRestriction;

	@Override
	public String getLabel() throws CardApplicationException {
		// Only the value 1 gives the first label; -1 or any other value, including 0 before
		// initialize has run, gives the second.
		if (qSigRestriction == 1) {
			return "S-TRUST Karte";
		}
		return "S-TRUST Massensignaturkarte";

	}

	public int getqSigRestriction() {
		return qSigRestriction;
	}

	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] data = getFileSystem().readBinaryCached(EF_GDO);
			// A file of two bytes or fewer is treated as having no serial and is not parsed.
			if (data.length <= 2) {
				return "00";
			}
			TlvElement tlvElement = Iso7816BerElement.parseElement(data, 0,
					data.length);
			if (tlvElement == null) {
				return "00";
			}
			data = tlvElement.getValue();
			return HexTools.bytesToHexString(data);
		} catch (CardFileNotFoundException e) {
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		qSigRestriction = getCardProduct().getQSigRestriction(
				getCardConnection());
	}

	public boolean matchSerialNumber(String number)
			throws CardApplicationException {
		if (StringTools.isEmpty(number)) {
			return false;
		}
		String serialNumber = getSerialNumber();
		if (serialNumber.equals(number)) {
			return true;
		}
		// the number may be given as a part of the full serial number
		if (serialNumber.length() == 20) {
			String sn = serialNumber.substring(8, 18);
			return sn.equals(number);
		}
		return false;
	}

	public void setqSigRestriction(int qSigRestriction) {
		this.qSigRestriction = qSigRestriction;
	}
}
