/*
 * Works out the qualified-signature restriction value for this card by reading EF.SSEC and parsing
 * it as BER-TLV. Inside the first top-level element it looks for the entry tagged 0x80 with the
 * single value byte 0x01. The element directly after that entry must be an 0xA4 template, and the
 * first byte of its 0xC0 element is returned. If there is no EF.SSEC selector, no matching entry,
 * or any exception, the inherited result is used instead.
 */
package de.obvara.security.smartcard.product.gematik.hpc.g2;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardProduct extends CiCardProduct {

	private static final Logger Log = LoggerFactory
			.getLogger(CardProduct.class);

	public CardProduct() {
		super();
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {

		try {
			IFileSystemApplication fileSystem = createCardApplication(
					connection, IFileSystemApplication.class);
			CardFileSelector selector = getCardInfo().lookupFileSelector(
					"EF.SSEC");
			if (selector == null) {
				Log.debug("{} no EF.SSEC found", this);
				return super.createQSigRestriction(connection);
			}
			byte[] bytes = fileSystem.readBinary(selector);

			TlvTemplate tplEF = Iso7816BerElement.parseTemplate(bytes, 0,
					bytes.length);
			// Only the first top-level element is examined, and its inner elements are walked in
			// file order.
			TlvElement elementEF = tplEF.getElementAt(0);
			Iterator<TlvElement> it = elementEF.getTemplate().iterator();
			while (it.hasNext()) {
				TlvElement next = it.next();
				// 80.01 01 SECURITY_ENVIRONMENT_1
				if (next.getIdentifier() == 0x80 && next.getLength() == 1
						&& next.getValue()[0] == 0x01) {
					// The element right after the 0x80 marker is consumed here; if it is not 0xA4,
					// the loop goes on with the element after it.
					next = it.next();
					// a4 ce
					if (next.getIdentifier() == 0xa4) {
						TlvTemplate tplAT = next.getTemplate();
						TlvElement ssec = tplAT.getElementTagged(0xc0);
						// Masking returns the byte unsigned, so a stored 0xFF gives 255 rather
						// than -1.
						return ssec.getValue()[0] & 0xff;
					}
				}
			}
			Log.debug("{} read EF.SSEC SE1 AT template ssec counter not found", this);
			Log.debug("{} EF.SSEC content\n{}", this, HexTools.bytesToHexString(bytes));
			return super.createQSigRestriction(connection);
		} catch (Exception e) {
			Log.debug("{} read EF.SSEC failed", this, e);
			// we just ignore a failed reading of EF.SSEC and assume all is ok
			return super.createQSigRestriction(connection);
		}
	}
}
