/*
 * Reads the card serial number from the cached EF.GDO, parses its first BER-TLV element and
 * returns that element's value as hex.
 */
package de.obvara.security.smartcard.product.dgn.v050sc32;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] gdo = getFileSystem().readBinaryCached(
					getCardInfo().lookupFileSelector("EF.GDO"));
			// A file of two bytes or fewer, or one that yields no element, gives the placeholder
			// "00". A missing EF.GDO also gives "00", while I/O failures are wrapped and rethrown.
			if (gdo.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement.parseElement(gdo, 0,
					gdo.length);
			if (element == null) {
				return "00";
			}
			byte[] serialNumber = element.getValue();
			return HexTools.bytesToHexString(serialNumber);
		} catch (CardFileNotFoundException e) {
			// put serial number at least
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}
}
