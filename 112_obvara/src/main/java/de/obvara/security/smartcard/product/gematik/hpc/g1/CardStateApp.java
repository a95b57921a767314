/*
 * Reports the serial number as the hex string of the value of the first BER-TLV element in EF.GDO,
 * read through the cached file read. Content of two bytes or fewer, content that does not parse,
 * or a missing file return "00". Other I/O errors are rethrown as CardApplicationException.
 */
package de.obvara.security.smartcard.product.gematik.hpc.g1;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

@SuppressWarnings("unused")
public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp() {
		super();
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] payload = getFileSystem().readBinaryCached(
					getCardInfo().lookupFileSelector("EF.GDO"));
			// Payloads of at most two bytes skip parsing, e.g. a 2-byte file gives "00".
			if (payload.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement.parseElement(payload, 0,
					payload.length);
			if (element == null) {
				return "00";
			}
			byte[] values = element.getValue();
			return HexTools.bytesToHexString(values);
		} catch (CardFileNotFoundException e) {
			// A missing EF.GDO is not an error here; it shares the "00" placeholder with empty
			// content.
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

}
