/*
 * Specializes the generic PKCS#15 card product for one card family. After base acceptance it
 * adjusts two PIN entries looked up by name, and it derives a signature restriction value from one
 * private key object's user-consent attribute.
 */
package de.obvara.security.smartcard.product.dtrust.v34;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * The global access point for cards of the D-Trust V3.4 family.
 */
public class CardProduct extends Pkcs15CardProduct {

	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection) throws CardApplicationException {
		// Base acceptance runs first so that the lookups below see its card info; each adjustment
		// is skipped when its PIN entry is not listed.
		super.accepted(factory, connection);
		PinInfo piSignaturePIN = (PinInfo) getCardInfo().lookupPinInfo("PIN.@01");
		if (piSignaturePIN != null) {
			piSignaturePIN.setTransportLength(5);
			piSignaturePIN.setReference(0x81);
		}
		PinInfo piSignaturePUK = (PinInfo) getCardInfo().lookupPinInfo("PIN.@0A");
		if (piSignaturePUK != null) {
			piSignaturePUK.setReference(0x8A);
			piSignaturePUK.setFixed(true);
			piSignaturePUK.setResetRetryCounterOnly(true);
		}
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		Pkcs15Structure pkcs15 = getPkcs15Structure();
		PrivateKeyObject pko = pkcs15.getP15PrivateKeyObjectDirectory().getObject(
				new byte[] { 0x12 });
		// A missing key object with id 0x12 gives 1 and a missing user consent gives -1; otherwise
		// the consent value itself is returned, e.g. consent 3 returns 3.
		if (pko == null) {
			return 1;
		}
		if (pko.getCommonObjectAttributes().getUserConsent() == null) {
			return -1;
		}
		return pko.getCommonObjectAttributes().getUserConsent().intValue();
	}

}
