/*
 * Reports state for this card: a label chosen from the qSigRestriction value and a serial number
 * read from EF.GDO at 3F00:2F02. initialize fills qSigRestriction by asking the card product with
 * the current connection, so it must run before getLabel can return the plain label.
 * matchSerialNumber accepts serial numbers that differ only by one trailing '0'.
 */
package de.obvara.security.smartcard.product.telesec.v30;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

import javax.annotation.PostConstruct;

public class CardStateApp extends AbstractCardStateApp {

	private static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	/**
	 * This stays 0 until initialize or the setter runs, and any value other than 1 selects the M
	 * label.
	 */
	private int qSigRestriction;

	@Override
	public String getLabel() {
		// the only point to distinguish TS3 M cards seems to be the
		// ESIGN-M application template...
		if (qSigRestriction == 1) {
			return "TeleSec Signature Card 3.0"; //$NON-NLS-1$
		} else {
			return "TeleSec Signature Card 3.0 M"; //$NON-NLS-1$
		}
	}

	public int getqSigRestriction() {
		return qSigRestriction;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] data = getFileSystem().readBinaryCached(EF_GDO);
			// A file of two bytes or fewer is treated as holding no serial number.
			if (data.length <= 2) {
				return "00";
			}
			TlvElement tlvElement = Iso7816BerElement.parseElement(data, 0,
					data.length);
			if (tlvElement == null) {
				return "00"; //$NON-NLS-1$
			}
			// For example, value bytes 0x12 0x30 give "1230", which is trimmed to "123". Only one
			// trailing zero is removed.
			String iccsn = HexTools.bytesToHexString(tlvElement.getValue());
			if (iccsn.charAt(iccsn.length() - 1) == '0') {
				// trim the trailing zero...
				iccsn = iccsn.substring(0, iccsn.length() - 1);
			}
			return iccsn;
		} catch (CardFileNotFoundException e) {
			// this card does not have an EF.GDO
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

	@Override
	public boolean matchSerialNumber(String serialNumber)
			throws CardApplicationException {
		if (StringTools.isEmpty(serialNumber)) {
			return false;
		}
		String sn = getSerialNumber();
		// For example, a card serial "123" matches "123" and "1230", and a card serial "1230"
		// matches "123". This mirrors the trimming done in getSerialNumber.
		if (sn.equals(serialNumber)) {
			return true;
		}
		if (sn.equals(serialNumber + "0")) { //$NON-NLS-1$
			return true;
		}
		if (serialNumber.equals(sn + "0")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	public void setqSigRestriction(int qSigRestriction) {
		this.qSigRestriction = qSigRestriction;
	}

}
