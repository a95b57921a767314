/*
 * After the base class has accepted the card, it adjusts the PIN entries read from the card info.
 * It also derives the qualified-signature restriction from the PKCS15 private key object with ID
 * 0x12. The base accepted call runs first because the lookups read the card info it provides.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * CardProduct for (d.)Trust Starcos v3.1 cards.
 *
 */
public class CardProduct extends Pkcs15CardProduct {
	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection) throws CardApplicationException {
		super.accepted(factory, connection);
		PinInfo piCardPIN = (PinInfo) getCardInfo().lookupPinInfo("PIN.@11");
		PinInfo piCardPUK = (PinInfo) getCardInfo().lookupPinInfo("PIN.@1A");
		// Each lookup can return null, and a PIN missing from the card info is simply left alone.
		if (piCardPUK != null) {
			piCardPUK.setFixed(true);
		}
		PinInfo piSignaturePIN = (PinInfo) getCardInfo().lookupPinInfo("PIN.@01");
		if (piSignaturePIN != null) {
			// The signature PIN gets a transport length of 5, and its reference is overwritten
			// with 0x81 whatever the card info said.
			piSignaturePIN.setTransportLength(5);
			piSignaturePIN.setReference(0x81);
		}
		PinInfo piSignaturePUK = (PinInfo) getCardInfo().lookupPinInfo("PIN.@0A");
		if (piSignaturePUK != null) {
			piSignaturePUK.setReference(0x8a);
			piSignaturePUK.setFixed(true);
			// The signature PUK is fixed and may only reset the retry counter.
			piSignaturePUK.setResetRetryCounterOnly(true);
		}
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		Pkcs15Structure pseudo = getPkcs15Structure();
		PrivateKeyObject pko = pseudo.getP15PrivateKeyObjectDirectory().getObject(new byte[] { 0x12 });
		// With no private key object of ID 0x12 the restriction is 1. A key without a user-consent
		// attribute gives -1; otherwise the consent value is returned, so a consent of 1 gives 1.
		if (pko == null) {
			return 1;
		}
		if (pko.getCommonObjectAttributes().getUserConsent() == null) {
			return -1;
		}
		return pko.getCommonObjectAttributes().getUserConsent().intValue();
	}
}
