/*
 * Card state for the debug card that returns a fixed label and a fixed serial number without
 * reading the card.
 */
package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;

public class CardStateApp extends AbstractCardStateApp {

	@Override
	public String getLabel() {
		return "SPE Debug Card";
	}

	public String getSerialNumber() {
		return "00000000000001";
	}

}
