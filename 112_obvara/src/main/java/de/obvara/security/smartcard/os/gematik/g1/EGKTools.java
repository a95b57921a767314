/*
 * Asks a card for the status of one PIN. It first selects the PIN's directory, then sends a
 * request built directly from the g1 class and instruction bytes, with 0x00 and the PIN reference,
 * and does not look a command up in a command set. The raw response is returned for the caller to
 * read, and any CardException is rethrown as a CardApplicationException.
 */
package de.obvara.security.smartcard.os.gematik.g1;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class EGKTools {

	static public ResponseAPDU getPinState(
			IFileSystemApplication fileSystemApplication,
			ICardTransmitter cardT, IPinInfo pinRef)
			throws CardApplicationException {
		fileSystemApplication.selectDf(pinRef.getDirectory(), false);
		RequestAPDU request = new RequestAPDU(GematikGetPinStatus.CLA, GematikGetPinStatus.INS, 0x00, pinRef
				.getReference());
		request.setLabel("EGK get PIN status PIN " + pinRef); 
		try {
			return cardT.transmit(request);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	private EGKTools() {
		// do nothing
	}

}
