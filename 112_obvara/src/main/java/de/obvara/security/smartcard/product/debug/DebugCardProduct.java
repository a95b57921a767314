/*
 * Recognises a debug card. If the base product check passes, it opens a file system application on
 * the connection and tries to select a fixed application id.
 */
package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;

/**
 * A debug card, accepted only if its debug application can be selected.
 * 
 */
public class DebugCardProduct extends CiCardProduct {

	/**
	 * The AID to test
	 * 
	 */
	private static CardFileName AID = new CardFileName(
			HexTools.hexStringToBytes("6EC81BC8E75E"));

	@Override
	public boolean accept(ICardProductFactory factory, ICardConnection card)
			throws CardApplicationException {
		if (!super.accept(factory, card)) {
			return false;
		}
		// A CardApplicationException from creating the file system application or selecting the DF
		// yields false and is not propagated. Exceptions thrown by super.accept are not caught
		// here.
		try {
			IFileSystemApplication fileSystem = createCardApplication(
					card, IFileSystemApplication.class);
			fileSystem.selectDf(AID, false);
			return true;
		} catch (CardApplicationException e) {
			return false;
		}
	}

}
