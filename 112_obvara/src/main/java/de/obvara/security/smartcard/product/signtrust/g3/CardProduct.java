/*
 * Reads the qualified-signature restriction from the KeyD record of the PIN named PIN.CH.QES1. The
 * record number comes from that PIN's keyd_index property. After the PIN's directory is selected,
 * the record is read from EF 0013 and parsed as BER-TLV. Each 0x7B element is searched for a
 * nested 0xA4 element holding a 0x9F22 element. The first byte of the first non-empty value found
 * is returned; otherwise the result is -1.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.util.Iterator;

public class CardProduct extends CiCardProduct {

	/**
	 * The number of the KeyD record containing the information if the
	 * qualified signature access is restricted to 100 signatures
	 */
	public static final int KEYD_QSIG_RECORD_NUMBER = 1;

	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		// Any failure, such as a non-numeric keyd_index or an unreadable record, is reported as -1
		// rather than thrown.
		try {
			IPinInfo qesPin = getCardInfo().lookupPinInfo("PIN.CH.QES1");
			int recordNo = Integer.parseInt(qesPin
					.lookupProperty("keyd_index"));

			IFileSystemApplication fileSystem = createCardApplication(
					connection, IFileSystemApplication.class);
			fileSystem.selectDf(qesPin.getDirectory(), false);
			byte[] bytes = fileSystem.readRecord(EF_KEYD, recordNo);
			if (bytes != null) {

				TlvTemplate template = Iso7816BerElement.parseTemplate(bytes,
						0, bytes.length);

				Iterator<TlvElement> iterator = template.iteratorTagged(0x7b);
				while (iterator.hasNext()) {
					TlvElement element = iterator.next();
					TlvElement crte = element.getTemplate().getElementTagged(
							0xa4);
					if (crte != null) {
						TlvElement ssec = crte.getTemplate().getElementTagged(
								0x9f22);
						if (ssec != null) {
							byte[] content = ssec.getValue();
							if (content != null && content.length > 0) {
								// The byte is signed, so 0x64 returns 100 while 0xFF returns -1,
								// the same as having no entry.
								return content[0];
							}
						}
					}
				}
			}
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

}
