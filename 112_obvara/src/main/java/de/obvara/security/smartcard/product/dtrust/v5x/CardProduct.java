/*
 * Adjusts PIN metadata after the card product is accepted, and derives the signature restriction
 * count from the token label.
 */
package de.obvara.security.smartcard.product.dtrust.v5x;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

public class CardProduct extends Pkcs15CardProduct {

	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection) throws CardApplicationException {
		super.accepted(factory, connection);

		{
			// PIN.@04 is moved to the root, marked fixed and limited to retry-counter reset;
			// DTrust5Tools looks up the same entry as the PUK.
			PinInfo p = (PinInfo) getCardInfo().lookupPinInfo("PIN.@04"); //$NON-NLS-1$
			if (p != null) {
				p.setDirectory(CardFilePath.ROOT);
				p.setFixed(true); // no change
				p.setResetRetryCounterOnly(true);
			}
		}

		// fix length from @7/@11 pins
		{
			// PIN.@07 and PIN.@11 are handled independently, and each gets transport length 5 when
			// present.
			PinInfo p = (PinInfo) getCardInfo().lookupPinInfo("PIN.@07"); //$NON-NLS-1$
			if (p != null) {
				p.setTransportLength(5);
			}
			p = (PinInfo) getCardInfo().lookupPinInfo("PIN.@11"); //$NON-NLS-1$
			if (p != null) {
				p.setTransportLength(5);
			}
		}
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		// number of signatures
		// We decide by card label
		Pkcs15Structure pkcs15Structure = getPkcs15Structure();
		String label = pkcs15Structure.getP15TokenInfo().getLabel();
		if (label == null) {
			return 1;
		}
		// The first match wins: "Std." gives 1, "Multi" gives -1, "M100" gives 100; a null label
		// or no match gives 1.
		if (label.contains("Std.")) { //$NON-NLS-1$
			return 1;
		}
		if (label.contains("Multi")) { //$NON-NLS-1$
			return -1;
		}
		if (label.contains("M100")) { //$NON-NLS-1$
			return 100;
		}
		return 1;
	}

}
