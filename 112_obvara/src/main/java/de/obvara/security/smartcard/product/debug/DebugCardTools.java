/*
 * Static helpers for a debug card. They read back the last command the card received as a hex
 * string, select the debug application by its id, and register a card product factory built from a
 * bundled card info file.
 */
package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardProductOutlet;
import de.obvara.security.smartcard.model.CiCardProductFactory;
import de.obvara.tools.hex.HexTools;

public class DebugCardTools {
	static public String getSentApdu(ICardConnection connection) throws CardException  {
		RequestAPDU getLastCommand = new RequestAPDU(0x80, 0x02, 0x00, 0x00, 0x7f, false);
		ResponseAPDU resp = connection.transmit(getLastCommand);
		// SW1 0x6C means the requested length was wrong and SW2 gives the right one. The command
		// is resent once with that length; for example, SW2 0x20 asks for 32 bytes.
		if (resp.getSw1() == 0x6c) {
			getLastCommand = new RequestAPDU(0x80, 0x02, 0x00, 0x00, resp.getSw2(), false);
			resp = connection.transmit(getLastCommand);
		}
		return HexTools.bytesToHexString(resp.getData());
	}
	static public void selectDebugApplication(ICardConnection connection) throws CardException  {
		byte[] data = HexTools.hexStringToBytes("6EC81BC8E75E");
		RequestAPDU selectDebugApp = new RequestAPDU(0x00, 0xa4, 0x04, 0x00, data, 0x7f, false);
		connection.transmit(selectDebugApp);
	}
	static public void setupDebugCardProduct() {
		CiCardProductFactory factory = new CiCardProductFactory();
		factory
				.setCardInfoFile("/de/obvara/security/smartcard/product/debug/card_v3-1.xml");
		CardProductOutlet.get().registerCardProductFactory(factory);
	}

}
