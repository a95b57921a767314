package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.CardInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tools.string.StringTools;

/**
 * Application to provide the card state.
 *
 * This application is used to succinctly describe the current card state by
 * accessing the respective card product.
 *
 */
public class CardStateApp extends AbstractCardStateApp {

	@Override
	public Pkcs15CardProduct getCardProduct() {
		// The cast requires the card product of this application to be a Pkcs15CardProduct.
		return (Pkcs15CardProduct) super.getCardProduct();
	}

	public String getIssuer() throws CardApplicationException {
		Pkcs15Structure pkcs15 = getCardProduct().getPkcs15Structure();
		CardInfo cardInfo = pkcs15.getP15TokenInfo();
		String data = cardInfo.getIssuer();
		// An empty issuer is reported as an empty string, so callers never see the raw empty
		// value.
		if (StringTools.isEmpty(data)) {
			return ""; //$NON-NLS-1$
		}
		return data;
	}

	@Override
	public String getLabel() throws CardApplicationException {
		Pkcs15Structure pkcs15 = getCardProduct().getPkcs15Structure();
		CardInfo cardInfo = pkcs15.getP15TokenInfo();
		// Label from the PKCS15 token info, returned unchanged.
		return cardInfo.getLabel();
	}

	/**
	 * Return the manufacturers text.
	 *
	 * @return A String representation of the name of the PKCS15 structure
	 *         manufacturer.
	 *
	 * @throws CardApplicationException
	 */
	public String getManufacturer() throws CardApplicationException {
		Pkcs15Structure pkcs15 = getCardProduct().getPkcs15Structure();
		CardInfo cardInfo = pkcs15.getP15TokenInfo();
		String data = cardInfo.getManufacturerID();
		// An empty manufacturer ID is reported as an empty string in the same way as the issuer.
		if (StringTools.isEmpty(data)) {
			return ""; //$NON-NLS-1$
		}
		return data;
	}

	/**
	 * Return the serial number from the PKCS15 token info.
	 *
	 * @return The serial number String.
	 *
	 * @throws CardApplicationException
	 */
	public String getSerialNumber() throws CardApplicationException {
		Pkcs15Structure pkcs15 = getCardProduct().getPkcs15Structure();
		CardInfo cardInfo = pkcs15.getP15TokenInfo();
		// Returned as stored, without an empty check, unlike the issuer and manufacturer.
		return cardInfo.getSerialNumber();
	}

}
