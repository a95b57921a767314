package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplicationFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A card terminal product (reader model): recognizes its terminals and creates the terminal
 * applications (PIN entry, feature list, PACE, state) for them.
 */
public interface ICardTerminalProduct extends ICardApplicationFactory {

	/**
	 * True if this product handles the terminal of the connection.
	 */
	public boolean accept(ICardConnection connection);

	/**
	 * The registry names its built-in product "reinerSct".
	 */
	public String getId();

	public String getName();

	public String getVendor();

	/**
	 * May talk to the terminal, so it can fail instead of answering.
	 */
	public boolean supportsPace(ICardConnection connection)
			throws CardApplicationException;
}
