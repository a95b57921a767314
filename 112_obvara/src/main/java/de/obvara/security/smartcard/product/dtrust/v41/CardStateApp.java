/*
 * Reports the issuer, label, manufacturer and serial number by reading the token info of the card
 * product's PKCS#15 structure on each call.
 */
package de.obvara.security.smartcard.product.dtrust.v41;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.CardInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tools.string.StringTools;

public class CardStateApp extends AbstractCardStateApp {

	/**
	 * Narrows the return type so the token info can be reached; a card product of any other type
	 * makes the cast fail.
	 */
	@Override
	public Pkcs15CardProduct getCardProduct() {
		return (Pkcs15CardProduct) super.getCardProduct();
	}

	public String getIssuer() throws CardApplicationException {
		Pkcs15Structure pkcs15 = getCardProduct().getPkcs15Structure();
		CardInfo tokenInfo = pkcs15.getP15TokenInfo();
		String issuer = tokenInfo.getIssuer();
		// An issuer that StringTools.isEmpty reports as empty is returned as the empty string, and
		// the manufacturer ID below is handled the same way.
		if (StringTools.isEmpty(issuer)) {
			return "";
		}
		return issuer;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		Pkcs15Structure pkcs15 = getCardProduct().getPkcs15Structure();
		CardInfo tokenInfo = pkcs15.getP15TokenInfo();
		// The label and the serial number are returned as read, without that empty-string
		// normalization.
		return tokenInfo.getLabel();
	}

	public String getManufacturer() throws CardApplicationException {
		Pkcs15Structure pkcs15 = getCardProduct().getPkcs15Structure();
		CardInfo tokenInfo = pkcs15.getP15TokenInfo();
		String manufacturer = tokenInfo.getManufacturerID();
		if (StringTools.isEmpty(manufacturer)) {
			return "";
		}
		return manufacturer;
	}

	public String getSerialNumber() throws CardApplicationException {
		Pkcs15Structure pkcs15 = getCardProduct().getPkcs15Structure();
		CardInfo tokenInfo = pkcs15.getP15TokenInfo();
		return tokenInfo.getSerialNumber();
	}

}
