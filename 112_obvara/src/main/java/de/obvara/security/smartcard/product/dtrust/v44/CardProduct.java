/*
 * Adjusts the PIN metadata read from the card's PKCS#15 structure once the card product is
 * accepted, and derives the signature restriction count from the token label. Both steps read
 * state held by the superclass.
 */
package de.obvara.security.smartcard.product.dtrust.v44;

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
		// Called before the lookups below, which read getCardInfo; any PIN entry that is missing
		// is skipped by its null check.
		super.accepted(factory, connection);

		{
			PinInfo p = (PinInfo) getCardInfo().lookupPinInfo("PIN.@03"); //$NON-NLS-1$
			if (p != null) {
				p.setDirectory(CardFilePath.ROOT);
			}
		}
		{
			PinInfo p = (PinInfo) getCardInfo().lookupPinInfo("PIN.@04"); //$NON-NLS-1$
			if (p != null) {
				p.setDirectory(CardFilePath.ROOT);
				p.setFixed(true); // no change
				p.setResetRetryCounterOnly(true);
			}
		}

		// fix length from @2 signature pin
		{
			// PIN.@07 is consulted only when PIN.@02 is absent, so at most one of the two gets
			// transport length 5.
			PinInfo p = (PinInfo) getCardInfo().lookupPinInfo("PIN.@02"); //$NON-NLS-1$
			if (p == null) {
				p = (PinInfo) getCardInfo().lookupPinInfo("PIN.@07"); //$NON-NLS-1$
			}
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
		// The checks run in this order, so a label holding both "Multi" and "M100" yields -1; a
		// null label, or one matching none of them, yields 1.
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
