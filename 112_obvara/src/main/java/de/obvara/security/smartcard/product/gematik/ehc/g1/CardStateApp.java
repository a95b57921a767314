/*
 * Reads the card serial number from the cached EF.GDO file by parsing the buffer as one BER-TLV
 * element and returning its value bytes as hex text. A missing file, a buffer of two bytes or
 * fewer, or a null parse result all yield "00". Any other I/O failure is rethrown as
 * CardApplicationException.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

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
			byte[] buffer = getFileSystem().readBinaryCached(
					getCardInfo().lookupFileSelector("EF.GDO"));
			// Two bytes leave no room for a value after a tag and a length byte.
			if (buffer.length <= 2) {
				return "00";
			}
			TlvElement outerSequence = Iso7816BerElement.parseElement(buffer,
					0, buffer.length);
			if (outerSequence == null) {
				return "00";
			}
			byte[] serial = outerSequence.getValue();
			return HexTools.bytesToHexString(serial);
		} catch (CardFileNotFoundException e) {
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}
}
