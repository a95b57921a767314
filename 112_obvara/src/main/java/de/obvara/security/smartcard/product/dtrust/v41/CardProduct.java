/*
 * Specializes the PKCS#15 card product. After base acceptance it relocates and flags PIN entries
 * found by name, and it derives the signature restriction count from substrings of the token
 * label.
 */
package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

public class CardProduct extends Pkcs15CardProduct {

	@Override
	public void accepted(ICardProductFactory factory,
			ICardConnection connection) throws CardApplicationException {

		super.accepted(factory, connection);

		// The card PIN and PUK are placed in the root directory, and the PUK is also marked fixed
		// and usable only for resetting a retry counter.
		PinInfo piCardPIN = (PinInfo) getCardInfo().lookupPinInfo("PIN.@03");
		if (piCardPIN != null) {
			piCardPIN.setDirectory(CardFilePath.ROOT);
		}
		PinInfo piCardPUK = (PinInfo) getCardInfo().lookupPinInfo("PIN.@04");
		if (piCardPUK != null) {
			piCardPUK.setDirectory(CardFilePath.ROOT);
			piCardPUK.setFixed(true);
			piCardPUK.setResetRetryCounterOnly(true);
		}
		PinInfo piSignaturePIN = (PinInfo) getCardInfo().lookupPinInfo(
				"PIN.@02");
		// The signature PIN is PIN.@02 or, failing that, PIN.@07; only the one found gets
		// transport length 5.
		if (piSignaturePIN == null) {
			piSignaturePIN = (PinInfo) getCardInfo().lookupPinInfo("PIN.@07");
		}
		if (piSignaturePIN != null) {
			piSignaturePIN.setTransportLength(5);
		}
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		Pkcs15Structure pkcs15 = getPkcs15Structure();
		String label = pkcs15.getP15TokenInfo().getLabel();
		// The checks run in order, so a label containing both "Multi" and "M100" gives -1. "Std.",
		// a null label or no match gives 1.
		if (label == null) {
			return 1;
		}
		if (label.contains("Std.")) {
			return 1;
		}
		if (label.contains("Multi")) {
			return -1;
		}
		if (label.contains("M100")) {
			return 100;
		}
		return 1;
	}

}
