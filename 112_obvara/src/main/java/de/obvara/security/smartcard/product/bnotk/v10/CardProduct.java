package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v34.Starcos34Tools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.util.Iterator;

public class CardProduct extends CiCardProduct {

	static public final CardFilePath EF_KEYD = new CardFilePath("0013");

	private int cardType = 0;

	@Override
	public void accepted(ICardProductFactory factory,
			ICardConnection connection) throws CardApplicationException {
		super.accepted(factory, connection);
		try {
			// read serial number from card
			byte[] serial = Starcos34Tools.getSerialNumber(this, connection);
			if (serial.length >= 6) {
				// card type from low nibble of byte 4 and high nibble of byte 5
				cardType = (serial[4] & 0x000f) + ((serial[5] & 0x00f0) >> 4);
			}
		} catch (CardApplicationException e) {
			// impossible to read serial number
			cardType = 1;
		}
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		try {
			IPinInfo pinInfo = getCardInfo().lookupPinInfo("PIN.QES");
			// The record index comes from the "keyd_index" property of the QES PIN; if it is
			// missing or not a number, the catch below returns -1.
			int index = Integer.parseInt(pinInfo.lookupProperty("keyd_index"));
			IFileSystemApplication fileSystem = createCardApplication(
					connection, IFileSystemApplication.class);
			fileSystem.selectDf(pinInfo.getDirectory(), false);
			byte[] bytes = fileSystem.readRecord(EF_KEYD, index);
			if (bytes != null) {
				TlvTemplate template = Iso7816BerElement.parseTemplate(bytes, 0,
						bytes.length);
				// Goes through the 0x7B security mechanisms in order, and the first 0xA4 template
				// holding a non-empty 0x9F22 element decides the result.
				for (Iterator<TlvElement> securityMechanisms = template
						.iteratorTagged(0x7B); securityMechanisms.hasNext();) {
					TlvElement securityMechanism = securityMechanisms.next();
					TlvElement crte = securityMechanism.getTemplate()
							.getElementTagged(0xA4);
					if (crte != null) {
						TlvElement ssec = crte.getTemplate()
								.getElementTagged(0x9F22);
						if (ssec != null) {
							byte[] content = ssec.getValue();
							if (content != null && content.length > 0) {
								// A byte is sign-extended, so values of 0x80 and above come back
								// negative.
								return content[0];
							}
						}
					}
				}
				return -1;
			}
			return -1;
		} catch (Exception e) {
			// Every failure, a parse error included, becomes -1, the same result as when nothing
			// is found.
			return -1;
		}
	}

	/**
	 * The card type is extracted from the serial number of the card. It may
	 * have the following values:
	 * 
	 * 1 = advanced 2 = standard 3 = multi-card reader 4 = batch
	 * 
	 * @return the card type
	 */
	public int getCardType() {
		return cardType;
	}

	/**
	 * @return true if advanced signature card
	 */
	public boolean isAdvanced() {
		return getCardType() == 1;
	}

	/**
	 * @return true if batch signature card
	 */
	public boolean isBatch() {
		return getCardType() == 4;
	}

	/**
	 * @return true if multi-card reader signature card
	 */
	public boolean isMulti() {
		return getCardType() == 3;
	}

	/**
	 * @return true if standard signature card
	 */
	public boolean isStandard() {
		return getCardType() == 2;
	}
}
