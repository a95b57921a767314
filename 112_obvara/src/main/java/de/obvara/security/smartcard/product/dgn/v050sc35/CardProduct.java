/*
 * Recognises a card as this product only when its STARCOS image identifier matches one of five
 * known values, and only then applies the inherited checks. It also derives the
 * qualified-signature restriction from the QES PIN's security status evaluation counter. The
 * serial-number prefixes declared here are shared with CardStateApp, which uses them to build the
 * card label.
 */
package de.obvara.security.smartcard.product.dgn.v050sc35;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.common.StarcosTools;
import de.obvara.security.smartcard.os.starcos.v35.KeyDSeObject;
import de.obvara.security.smartcard.os.starcos.v35.Starcos35Tools;
import de.obvara.tools.hex.HexTools;

public class CardProduct extends CiCardProduct {

	private static final byte[] ID_SC35_SINGLE = HexTools
			.hexStringToBytes("0200000b");

	private static final byte[] ID_SC35_BATCH = HexTools
			.hexStringToBytes("0200000c");

	private static final byte[] ID_SC35_MASS = HexTools
			.hexStringToBytes("0200000e");

	private static final byte[] ID_SC35_SINGLE_TEST = HexTools
			.hexStringToBytes("00c09b0b");

	private static final byte[] ID_SC35_BATCH_TEST = HexTools
			.hexStringToBytes("00c09b0c");

	/**
	 * Serial-number prefixes. CardStateApp strips whichever one matches and classifies the card by
	 * the digits that follow it.
	 */
	public static final String PREFIX_ARZT = "8027600108";

	public static final String PREFIX_PT = "8027600109";

	public static final String PREFIX_ZA = "8027600110";

	public static final String PREFIX_SERVICE = "927600353";

	public CardProduct() {
		super();
	}

	@Override
	public boolean accept(ICardProductFactory factory,
			ICardConnection connection) throws CardApplicationException {
		// Each listed identifier is passed to StarcosTools.matchImageId. If it finds no match, the
		// card is refused before the inherited accept logic is consulted.
		if (!StarcosTools.matchImageId(connection, ID_SC35_SINGLE,
				ID_SC35_BATCH, ID_SC35_MASS, ID_SC35_SINGLE_TEST,
				ID_SC35_BATCH_TEST)) {
			return false;
		}
		// The image identifier is necessary but not sufficient: the parent class may still reject
		// the card.
		return super.accept(factory, connection);
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		IPinInfo pin = getCardInfo().lookupPinInfo("PIN.CH.QES");
		// The restriction comes from the security status evaluation counter of the QES PIN, using
		// the authentication template KeyDSeObject.CRT_AT (0xa4).
		return Starcos35Tools
				.getSecurityStatusEvaluationCounter(this, connection, pin, KeyDSeObject.CRT_AT);
	}

}
