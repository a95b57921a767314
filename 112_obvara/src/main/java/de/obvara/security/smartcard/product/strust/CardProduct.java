package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;

/**
 * S-Trust
 *
 */
public class CardProduct extends CiCardProduct {

	/**
	 * Byte sequence searched for in the first record of EF.KEYD and EF.PWDD; any match marks the
	 * card as qSign restricted.
	 */
	private static final byte[] KEY_RESTRICTED_KEY_PATTERN = new byte[] {
			(byte) 0x9F, 0x22, 0x01, 0x01 };

	/**
	 * Determine the qSign restriction of the card: - if a restricted key
	 * pattern is found, the card can be used for qSigning and we have to limit
	 * the capabilities to non-repudiation kind of keys (1) - otherwise we can
	 * use it as a general signing card (-1)
	 * 
	 * @throws CardApplicationException
	 * 
	 */
	@Override
	protected int createQSigRestriction(ICardConnection connection)
			throws CardApplicationException {
		IFileSystemApplication app = createCardApplication(
				connection, IFileSystemApplication.class);
		// The record files are read relative to DF.SIG, so it must be selected before either read.
		app.selectDf(getCardInfo().lookupFileSelector("DF.SIG"), false);
		// check for a restricted key pattern in EF.KEYD of DF.SIG
		byte[] data = app.readRecordCached(getCardInfo().lookupFileSelector(
				"EF.KEYD"), 1);
		// A match anywhere in the record counts, at any offset, not just at the start.
		int index = ByteArrayTools.indexOf(data, 0, data.length,
				KEY_RESTRICTED_KEY_PATTERN, 0,
				KEY_RESTRICTED_KEY_PATTERN.length, 0);
		if (index != -1) {
			return 1;
		}
		// this is the other possibility
		data = app.readRecordCached(getCardInfo().lookupFileSelector("EF.PWDD"),
				1);
		index = ByteArrayTools.indexOf(data, 0, data.length,
				KEY_RESTRICTED_KEY_PATTERN, 0,
				KEY_RESTRICTED_KEY_PATTERN.length, 0);
		if (index != -1) {
			return 1;
		}
		// No pattern in either file, so the card is treated as a general signing card.
		return -1;
	}

}
