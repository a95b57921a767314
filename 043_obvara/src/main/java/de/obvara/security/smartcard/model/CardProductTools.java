/*
 * Finds and caches the card product that describes an inserted card. The first product found for a
 * card is stored as a card attribute, so later lookups through either getCardProduct method return
 * it without probing again. logCardState reads identity data through the product's card state
 * application for diagnostics.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.system.SystemTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class CardProductTools {

	private static final Logger Log = LoggerFactory.getLogger(CardProductTools.class);

	private static final Attribute ATTR_CARDPRODUCT = new Attribute(
			"cardProduct");

	/**
	 * Returns only the cached product and never probes, so it yields null until the connection
	 * variant has found one.
	 */
	static public ICardProduct getCardProduct(ICard card) {
		return (ICardProduct) card.getAttribute(ATTR_CARDPRODUCT);
	}

	static public ICardProduct getCardProduct(ICardConnection connection)
			throws CardApplicationException {
		ICardProduct cardProduct = (ICardProduct) connection
				.getCard().getAttribute(ATTR_CARDPRODUCT);
		// Factories are tried in the order the outlet returns them, and the first non-null product
		// wins. If none matches, CardApplicationCardNotSupported is thrown.
		if (cardProduct == null) {
			// search factories
			for (ICardProductFactory factory : CardProductOutlet.get()
					.getCardProductFactories()) {
				// on Windows, query the connection status before probing
				if (SystemTools.isWindows()) {
					// The status query runs again before each factory's probe. A CardException
					// from it ends the whole search as a CardApplicationException.
					try {
						connection.getStatus();
					} catch (CardException e) {
						throw CardApplicationException.create(e);
					}
				}
				cardProduct = factory.create(connection);
				if (cardProduct != null) {
					connection.getCard().setAttribute(ATTR_CARDPRODUCT,
							cardProduct);
					if (Log.isEnabledForLevel(Level.TRACE)) {
						logCardState(cardProduct, connection, Level.TRACE);
					}
					return cardProduct;
				}
			}
			throw new CardApplicationCardNotSupported();
		}
		return cardProduct;
	}

	static public void logCardState(ICardProduct product, ICardConnection connection,
			Level level) {
		// Any failure, including one from creating the application, is logged at the same level
		// instead of propagating, so diagnostics do not break the caller.
		try {
			ICardStateApplication app = product.createCardApplication(connection,
					ICardStateApplication.class);
			Log.atLevel(level).log("+ Card state Name: " + app.getName());
			Log.atLevel(level).log("+ Card state Issuer: " + app.getIssuer());
			Log.atLevel(level).log("+ Card state Firmware: " + app.getFirmwareVersion());
			Log.atLevel(level).log("+ Card state Hardware: " + app.getHardwareVersion());
			Log.atLevel(level).log("+ Card state Label: " + app.getLabel());
			Log.atLevel(level).log("+ Card state Serial: " + app.getSerialNumber());
		} catch (Exception e) {
			Log.atLevel(level).log("+ Card state logging error " + e.getLocalizedMessage());
		}
	}

	private CardProductTools() {
	}

}
