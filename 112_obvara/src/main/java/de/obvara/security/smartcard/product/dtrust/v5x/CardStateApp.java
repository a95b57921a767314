/*
 * Exposes issuer, label, manufacturer and serial number from the PKCS#15 token info of the card
 * product, and maps empty issuer and manufacturer values to an empty string.
 */
package de.obvara.security.smartcard.product.dtrust.v5x;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.CardInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tools.string.StringTools;

public class CardStateApp extends AbstractCardStateApp {

	/**
	 * Casts the inherited product; a product that is not a Pkcs15CardProduct makes this method,
	 * and every getter below, throw ClassCastException.
	 */
	@Override
	public Pkcs15CardProduct getCardProduct() {
		return (Pkcs15CardProduct) super.getCardProduct();
	}

	public String getIssuer() throws CardApplicationException {
		Pkcs15Structure pkcs15Structure = getCardProduct().getPkcs15Structure();
		CardInfo cardInfo = pkcs15Structure.getP15TokenInfo();
		String result = cardInfo.getIssuer();
		// Values that StringTools.isEmpty accepts become an empty string, so the issuer can be
		// shown directly.
		if (StringTools.isEmpty(result)) {
			return ""; //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		// The label and serial number are returned as stored, without the empty-value mapping
		// applied to issuer and manufacturer.
		Pkcs15Structure pkcs15Structure = getCardProduct().getPkcs15Structure();
		CardInfo cardInfo = pkcs15Structure.getP15TokenInfo();
		return cardInfo.getLabel();
	}

	public String getManufacturer() throws CardApplicationException {
		Pkcs15Structure pkcs15Structure = getCardProduct().getPkcs15Structure();
		CardInfo cardInfo = pkcs15Structure.getP15TokenInfo();
		String result = cardInfo.getManufacturerID();
		if (StringTools.isEmpty(result)) {
			return ""; //$NON-NLS-1$
		}
		return result;
	}

	public String getSerialNumber() throws CardApplicationException {
		Pkcs15Structure pkcs15Structure = getCardProduct().getPkcs15Structure();
		CardInfo cardInfo = pkcs15Structure.getP15TokenInfo();
		return cardInfo.getSerialNumber();
	}

}
