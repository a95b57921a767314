/*
 * Reads the chip serial number from the card's EF.GDO and returns it either as an ICCSN object or
 * as a hex string.
 */
package de.obvara.security.smartcard.product.gd.eidas.c3;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.common.ICCSN;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {

	public ICCSN getICCSN() throws CardApplicationException {
		try {
			byte[] gdo = getFileSystem().readBinaryCached(
					getCardInfo().lookupFileSelector("EF.GDO")); //$NON-NLS-1$
			// A file of two bytes or fewer is treated as having no serial number.
			if (gdo.length<=2) {
				return null;
			}
			TlvElement element = Iso7816BerElement.parseElement(gdo, 0,
					gdo.length);
			if (element == null) {
				return null;
			}
			// The value of the first BER element is taken as the serial number.
			byte[] serialNumber = element.getValue();
			return new ICCSN(serialNumber);
		} catch (CardFileNotFoundException e) {
			return null;
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}
	

	public String getSerialNumber() throws CardApplicationException {
		ICCSN iccsn = getICCSN();
		if (iccsn != null) {
			return HexTools.bytesToHexString(iccsn.getBytes());
		}
		// Fallback when the file is missing, too short or unparsable.
		return "00"; //$NON-NLS-1$
	}

}
