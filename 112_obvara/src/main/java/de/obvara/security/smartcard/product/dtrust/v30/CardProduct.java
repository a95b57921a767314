package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v34.Starcos34Tools;

/**
 * StarcosV34 card.
 *
 */
public class CardProduct extends CiCardProduct {

	/**
	 * Stays 0 when the serial number is shorter than 6 bytes, so none of the isAdvanced,
	 * isStandard, isMulti or isBatch checks match.
	 */
	private int cardType = 0;

	/**
	 * Card product instances are created by the CardProductFactory on base of the
	 * card information. See {@link ICardProductFactory}.
	 *
	 */
	public CardProduct() {
	}

	@Override
	public void accepted(ICardProductFactory factory, ICardConnection connection) throws CardApplicationException {
		super.accepted(factory, connection);
		try {
			byte[] data = Starcos34Tools.getSerialNumber(this, connection);
			if (data.length >= 6) {
				// Adds the low nibble of byte 4 to the high nibble of byte 5; for bytes 0x02 and
				// 0x10 this gives 2 + 1 = 3, which isMulti reports.
				cardType = (data[4] & 0x0f) + ((data[5] & 0xf0) >> 4);
			}
		} catch (CardApplicationException e) {
			// A failed serial number read falls back to type 1, so such a card reports isAdvanced.
			cardType = 1;
		}
	}

	/**
	 * Implementation of the global card restrictions.
	 *
	 * This returns the security status evaluation counter for the card holder
	 * PIN resp. a generic 1 if no such PIN is defined for the card.
	 */
	protected int createGlobalRestriction(ICardConnection connection) throws CardApplicationException {
		// Only the card holder PIN counts here; a card without it yields 1 instead of querying the
		// card.
		IPinInfo piCardPIN = getCardInfo().lookupPinInfo("PIN.CH");
		if (piCardPIN == null) {
			return 1;
		}
		return Starcos34Tools.getSecurityStatusEvaluationCounter(this, connection, piCardPIN);
	}

	/**
	 * Implementation of the qualified signature restrictions.
	 *
	 * This returns the security status evaluation counter for the QES PIN
	 * resp. a generic 1 if no such PIN is defined for the card.
	 *
	 */
	@Override
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		IPinInfo piCardPIN = getCardInfo().lookupPinInfo("PIN.QES");
		if (piCardPIN == null) {
			return 1;
		}
		return Starcos34Tools.getSecurityStatusEvaluationCounter(this, connection, piCardPIN);
	}

	public int getCardType() {
		return cardType;
	}

	public boolean isAdvanced() {
		return getCardType() == 1;
	}

	public boolean isBatch() {
		return getCardType() == 4;
	}

	public boolean isMulti() {
		return getCardType() == 3;
	}

	public boolean isStandard() {
		return getCardType() == 2;
	}

}
