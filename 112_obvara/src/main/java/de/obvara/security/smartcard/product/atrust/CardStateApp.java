/*
 * Card state application labelled "a.sign premium" that reads the card serial number with a
 * proprietary command and returns it as a hex string.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;

/**
 * Basic implementation of the card state application modeling the smart
 * card's state.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLabel() {
		return "a.sign premium";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSerialNumber() throws CardApplicationException {
		// CLA 0x80 marks a proprietary command class in ISO 7816, and INS 0xF6 is sent with P1 and
		// P2 both zero.
		RequestAPDU request = new RequestAPDU(0x80, 0xF6, 0x0, 0x0, 8, false);
		request.setLabel("ATRUST get card state");
		ResponseAPDU response = transmit(request);
		// The data bytes are hex-encoded exactly as the card returns them, so the string length
		// follows the length of the reply.
		byte[] cardSerialNumber = response.getData();
		return HexTools.bytesToHexString(cardSerialNumber);
	}
}
