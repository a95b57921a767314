/*
 * Extends the PKCS#15 product for D-Trust cards. After acceptance it patches each PIN's metadata:
 * it sets the transport length to 5 and fills in PUK references that read as 0. It classifies the
 * card by case-insensitive substrings of the PKCS#15 token label, "multicard" and "officer". These
 * flags decide the signature restriction and force the CT signing path for officer cards.
 */
package de.obvara.security.smartcard.product.dtrust.v20;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * Product class for the D-Trust cards
 * 
 */
public class CardProduct extends Pkcs15CardProduct {

	@Override
	public void accepted(ICardProductFactory factory,
			ICardConnection connection) throws CardApplicationException {
		super.accepted(factory, connection);
		// set transport length and default references for missing PUK references
		for (IPinInfo info : getCardInfo().getPinInfos()) {
			((PinInfo) info).setTransportLength(5);
			IPinInfo puk = info.getResettingPinInfo();
			// A PUK reference of 0 counts as missing. PINs with a reference strictly above 0x80
			// get 0x8a, and all others get 0x02. For example, PIN 0x81 gets 0x8a, and PIN 0x80
			// gets 0x02.
			if (puk != null && puk.getReference() == 0) {
				if (info.getReference() > 0x80) {
					((PinInfo) puk).setReference(0x8a);
				} else {
					((PinInfo) puk).setReference(0x02);
				}
			}
		}
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		// do not restrict card
		if (isMulticard()) {
			// Multicards get -1, the same value that CardStateApp elsewhere labels as mass
			// signature.
			return -1;
		}
		// Every other D-Trust card gets a restriction of 1.
		return 1;
	}

	public boolean isMulticard() {
		String label = getCardInfo().getPkcs15Structure().getP15TokenInfo()
				.getLabel();
		return label.toLowerCase().contains("multicard");
	}

	public boolean isOfficerCard() {
		String label = getCardInfo().getPkcs15Structure().getP15TokenInfo()
				.getLabel();
		return label.toLowerCase().contains("officer");
	}

	@Override
	public boolean isUseCT(Pkcs15CardHolderCertificateInfo certificateInfo) {
		// Officer cards always take the CT path, whatever the certificate is.
		if (isOfficerCard()) {
			return true;
		}
		return super.isUseCT(certificateInfo);
	}

}
