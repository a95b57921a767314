/*
 * Reads the card serial number (ICCSN) from EF.GDO through the cached file system read. The value
 * bytes of the first BER element become the ICCSN. If the file is missing, too short or
 * unparsable, getICCSN returns null. getSerialNumber turns the ICCSN into hex and returns "00"
 * when there is none.
 */
package de.obvara.security.smartcard.product.gematik.hpc.g2;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.common.ICCSN;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp() {
		super();
	}

	/**
	 * Return the {@link ICCSN} of the card.
	 *
	 * @throws CardApplicationException
	 */
	public ICCSN getICCSN() throws CardApplicationException {
		try {
			byte[] gdo = getFileSystem().readBinaryCached(
					getCardInfo().lookupFileSelector("EF.GDO"));
			// Content of two bytes or fewer cannot carry a tag, a length and any value byte, so it
			// counts as no serial number.
			if (gdo.length <= 2) {
				return null;
			}
			TlvElement element = Iso7816BerElement.parseElement(gdo, 0,
					gdo.length);
			if (element == null) {
				return null;
			}
			// Tag and length are dropped; only the value bytes form the ICCSN.
			byte[] serialNumber = element.getValue();
			return new ICCSN(serialNumber);
		} catch (CardFileNotFoundException e) {
			// no EF.GDO on the card
			return null;
		} catch (IOException e) {
			// I/O errors are wrapped, unlike a missing file, which yields null.
			throw CardApplicationException.create(e);
		}
	}

	public String getSerialNumber() throws CardApplicationException {
		// "00" if no ICCSN is available
		ICCSN iccsn = getICCSN();
		if (iccsn != null) {
			return HexTools.bytesToHexString(iccsn.getBytes());
		}
		return "00";
	}

}
