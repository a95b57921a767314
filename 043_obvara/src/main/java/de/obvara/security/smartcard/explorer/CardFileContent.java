/*
 * Reads one elementary file from the card at construction time. It resolves the card product,
 * opens its file system application, selects the file, and reads either the whole binary content
 * as a single record or all of the file's records. Any failure is stored rather than thrown, so
 * callers check getException before they use info or records, which may then be null.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CardFileContent {

	private final CardFileSelector selector;
	private CardFileInfo info;
	private byte[][] records;
	private Exception exception;

	/**
	 * Reading happens inside the constructor, so each new instance talks to the card again.
	 */
	public CardFileContent(ICardConnection connection, CardFileSelector selector) {
		this.selector = selector;
		read(connection);
	}

	public Exception getException() {
		return exception;
	}

	public CardFileInfo getInfo() {
		return info;
	}

	public byte[][] getRecords() {
		return records;
	}

	public CardFileSelector getSelector() {
		return selector;
	}

	protected void read(ICardConnection connection) {
		try {
			ICardProduct product;
			try {
				product = CardProductTools.getCardProduct(connection);
			} catch (CardApplicationException e) {
				// as the detail panels: a card that no registered product knows is read through
				// the generic product
				product = CardDetailPanel.getGenericFactory().create(connection);
			}
			IFileSystemApplication fs = product.createCardApplication(connection,
					IFileSystemApplication.class);
			info = fs.selectEf(getSelector(), true);
			if (info.isTransparent()) {
				// Wrapping the binary content as record 0 lets callers index records the same way
				// for both kinds of file.
				records = new byte[][] { fs.readBinary(getSelector()) };
			}
			else {
				records = fs.readRecords(getSelector(), -1);
			}
		} catch (Exception e) {
			// Catches every exception type, so construction itself does not fail on card errors.
			exception = e;
		}
	}

	public void setException(CardApplicationException exception) {
		this.exception = exception;
	}
}
