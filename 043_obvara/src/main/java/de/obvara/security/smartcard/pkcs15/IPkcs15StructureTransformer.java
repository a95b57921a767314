package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplicationFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A chain element adapting a freshly loaded {@link Pkcs15Structure} to the (nonstandard)
 * behaviour of a specific card: file name aliases, additional key information, or replacing
 * directories. Called after the directory files are loaded and before PINs and certificates are
 * derived from them.
 */
public interface IPkcs15StructureTransformer {

	/**
	 * Adapt <code>structure</code> if it belongs to a card this transformer knows; do nothing
	 * otherwise.
	 */
	void transform(Pkcs15Structure structure, ICardApplicationFactory factory, ICardConnection connection)
			throws CardApplicationException;
}
