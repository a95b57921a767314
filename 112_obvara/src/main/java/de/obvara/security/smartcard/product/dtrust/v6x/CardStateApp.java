/*
 * Reads this product's ICC serial number from the file that the card info names EF.SN.ICC, using
 * the file system's cached binary read. It then unwraps the serial from a single BER-TLV element.
 * getSerialNumber builds on getICCSN and renders the raw bytes as hex text.
 */
package de.obvara.security.smartcard.product.dtrust.v6x;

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

	@Override
	public ICCSN getICCSN() throws CardApplicationException {
		try {
			byte[] binary = getFileSystem().readBinaryCached(
					getCardInfo().lookupFileSelector("EF.SN.ICC")); //$NON-NLS-1$
			// Content of two bytes or fewer, such as a tag and a zero length byte, is treated as
			// having no serial.
			if (binary.length <= 2) {
				return null;
			}
			TlvElement tlvSN = Iso7816BerElement.parseElement(binary, 0,
					binary.length);
			if (tlvSN == null) {
				return null;
			}
			byte[] sn = tlvSN.getValue();
			return new ICCSN(sn);
		} catch (CardFileNotFoundException e) {
			// A missing file counts as "no serial" and returns null. Other I/O errors are wrapped
			// in CardApplicationException.
			return null;
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		ICCSN iccsn = getICCSN();
		if (iccsn != null) {
			return HexTools.bytesToHexString(iccsn.getBytes());
		}
		// A missing file, short content and an unparsable element all end here, so this method
		// never returns null.
		return "00"; //$NON-NLS-1$
	}

}
