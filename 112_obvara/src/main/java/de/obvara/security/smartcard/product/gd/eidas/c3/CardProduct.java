package de.obvara.security.smartcard.product.gd.eidas.c3;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.common.StarcosTools;
import de.obvara.tools.hex.HexTools;

public class CardProduct extends CiCardProduct {

	private final static byte[] ID_SIGN_INDIVIDUAL = HexTools
		.hexStringToBytes("FF000110"); //$NON-NLS-1$

	private final static byte[] ID_SIGN_BATCH = HexTools
		.hexStringToBytes("FF006410"); //$NON-NLS-1$
	
	private final static byte[] ID_SIGN_MASS = HexTools
		.hexStringToBytes("FF00FF10"); //$NON-NLS-1$
		
	@Override
	public boolean accept(ICardProductFactory factory,
		ICardConnection connection) throws CardApplicationException {
		// The card is accepted only if its image ID matches one of the three known IDs, before the
		// generic checks run.
		if (!StarcosTools.matchImageId(connection, ID_SIGN_INDIVIDUAL, ID_SIGN_BATCH, ID_SIGN_MASS)) {
			return false;
		}
		return super.accept(factory, connection);
	}

	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		try {
			// the third byte of the image id encodes the signature restriction
			byte[] imageId = StarcosTools.getImageID(connection);
			// A third byte of 1 maps to 1, 100 maps to 100 and 255 maps to -1. Java bytes are
			// signed, so the byte is read as unsigned before comparing with 255.
			if (imageId[2] == 1) {
				return 1;
			} else if (imageId[2] == 100) {
				return 100;
			} else if ((imageId[2] & 0xFF) == 255) {
				return -1;
			}
			return super.createQSigRestriction(connection);
		} catch (Exception e) {
			// Any failure to read the image ID, including a short array, falls back to the default
			// restriction.
			return super.createQSigRestriction(connection);
		}
	}
	
	
	
}
