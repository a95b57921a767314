package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.exception.ExceptionTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Query and modify card terminal attributes.
 * 
 */
public class CardTerminalTools {
	/**
	 * Debug output for product and state details is built only when this logger has DEBUG enabled.
	 */
	private static final Logger Log = LoggerFactory
			.getLogger(CardTerminalTools.class);

	/**
	 * Holds the chosen ICardTerminalProduct per terminal, so the registry is searched once per
	 * terminal.
	 */
	private static final Attribute ATTR_CARDTERMINALPRODUCT = new Attribute(
			"cardTerminalProduct");

	/**
	 * Holds the CardTerminalState per terminal; a failed state is stored too, so a failing read is
	 * not retried.
	 */
	private static final Attribute ATTR_CARDTERMINALSTATE = new Attribute(
			"cardTerminalState");

	/**
	 * Holds the FeatureList per terminal; an empty list marks a read that failed, so null only
	 * means "not yet read".
	 */
	static final Attribute ATTR_FEATURELIST = new Attribute("featureList");

	static final Attribute ATTR_FEATURELISTBASIC = new Attribute(
			"basicFeatureList");

	/**
	 * Set a CardTerminalState for card terminals which are unable to provide
	 * this otherwise.
	 * 
	 * @param cardTerminal
	 *            The card terminal to set the card terminal state on
	 * 
	 * @param exception
	 *            The exception describing the reason setting a "failed state"
	 * 
	 * @return A CardTerminalState to describe the state of this card terminal
	 *         (that failed somehow)
	 */
	public static CardTerminalState createFailedState(
			ICardTerminal cardTerminal, CardApplicationException exception) {
		// A failed state is cached like a real one, so every later call returns it without asking
		// the terminal again.
		Log.info("can not read card terminal state (" + exception.getMessage()
				+ ")");
		CardTerminalState state = CardTerminalState.createFailed(exception);
		setCardTerminalState(cardTerminal, state);
		return state;
	}

	/**
	 * Find out the product implementation for this card terminal connection
	 * 
	 * @return The card terminal product implementation to use
	 */
	public static ICardTerminalProduct getCardTerminalProduct(
			ICardConnection connection) {
		ICardTerminal terminal = connection.getCardTerminal();
		//
		// the cardTerminalProduct is remembered as an attribute of the
		// terminal
		//
		ICardTerminalProduct result = getCardTerminalProduct(terminal);
		// The registry is searched only when no product is cached; registry order decides which
		// product wins, since the first that accepts the connection is taken.
		if (result == null) {
			Log.trace("search card terminal product");
			for (ICardTerminalProduct product : CardTerminalProductRegistry
					.get().getCardTerminalProducts()) {
				if (product.accept(connection)) {
					result = product;
					break;
				}
			}
			// Never returns null: a terminal no registered product accepts falls back to
			// StandardCardTerminalProduct.
			if (result == null) {
				Log.trace("no card terminal product found, use default");
				//
				// as a last resort, use the standard implementation.
				result = new StandardCardTerminalProduct();
			}
			//
			// Remember product to indicate you don't consider further
			// products if a specific one was found.
			terminal.setAttribute(ATTR_CARDTERMINALPRODUCT, result);
			// Details are logged only on the first lookup, when the product is chosen, not on
			// cached hits.
			if (Log.isEnabledForLevel(Level.DEBUG)) {
				logProductDetails(result, connection);
			}
			return result;
		}
		return result;
	}

	/**
	 * Find out the product implementation for this card terminal, if set
	 * 
	 * @return The card terminal product implementation to use or null of not yet
	 *         set
	 */
	public static ICardTerminalProduct getCardTerminalProduct(
			ICardTerminal terminal) {
		return (ICardTerminalProduct) terminal
				.getAttribute(ATTR_CARDTERMINALPRODUCT);
	}

	/**
	 * The extended card terminal information.
	 * 
	 * @return The extended card terminal information
	 * @throws CardApplicationException
	 */
	public static CardTerminalState getCardTerminalState(
			ICardConnection connection) throws CardApplicationException {
		ICardTerminal terminal = connection.getCardTerminal();
		//
		// the cardTerminalState is remembered as an attribute of the
		// terminal
		//
		CardTerminalState state = getCardTerminalState(terminal);
		// This check is not synchronized, so two threads may both read the state; the later one
		// overwrites the cached value.
		if (state == null) {
			try {
				// Resolving the product here may itself search the registry and cache the product
				// as a side effect.
				ICardTerminalProduct product = getCardTerminalProduct(connection);
				ICardTerminalStateApplication stateApp = product
						.createCardApplication(connection,
								ICardTerminalStateApplication.class);
				state = stateApp.getCardTerminalState();
				setCardTerminalState(terminal, state);
			} catch (CardApplicationCardReset e) {
				// do not swallow
				throw e;
			} catch (CardApplicationCardUnavailable e) {
				// do not swallow
				throw e;
			} catch (CardApplicationException e) {
				// Other application errors become a cached failed state, so callers get a state
				// object instead of an exception.
				state = createFailedState(terminal, e);
			}
			// Runs for both the read and the failed state, but only on the first call per
			// terminal.
			if (Log.isEnabledForLevel(Level.DEBUG)) {
				logStateDetails(state, connection);
			}
		}
		return state;
	}

	/**
	 * Find out cardTerminal state - if set
	 * 
	 * @return cardTerminal state or null of not yet set
	 */
	public static CardTerminalState getCardTerminalState(ICardTerminal terminal) {
		return (CardTerminalState) terminal
				.getAttribute(ATTR_CARDTERMINALSTATE);
	}

	/**
	 * The feature list of the card terminal.
	 * 
	 * @return The feature list of the card terminal, empty if it can not be
	 *         read
	 * @throws CardApplicationException
	 */
	public static FeatureList getFeatureList(ICardConnection connection)
			throws CardApplicationException {
		ICardTerminal terminal = connection.getCardTerminal();
		//
		// the feature list is remembered as an attribute of the terminal
		//
		synchronized (CardTerminalTools.class) {
			FeatureList featureList = getFeatureList(terminal);
			if (featureList == null) {
				try {
					featureList = readFeatureList(connection);
					setFeatureList(terminal, featureList);
				} catch (CardApplicationCardReset e) {
					// do not swallow
					throw e;
				} catch (CardApplicationCardUnavailable e) {
					// do not swallow
					throw e;
				} catch (CardApplicationException e) {
					// Card reset and card unavailable are rethrown above and leave nothing cached,
					// so a later call tries again; only other failures are cached as empty.
					Log.info("can not read feature list ({})",
							ExceptionTools.getMessage(e));
					// remember an empty feature list so it is not read again
					featureList = new FeatureList(new byte[] {});
					setFeatureList(terminal, featureList);
				}
			}
			return featureList;
		}
	}

	/**
	 * Find out cardTerminal feature list - if set
	 * 
	 * @return cardTerminal feature list or null of not yet set
	 */
	public static FeatureList getFeatureList(ICardTerminal terminal) {
		return (FeatureList) terminal.getAttribute(ATTR_FEATURELIST);
	}

	/**
	 * The connection parameter is not used here; only the product's own fields are logged.
	 */
	protected static void logProductDetails(ICardTerminalProduct product,
			ICardConnection connection) {
		Log.debug("card terminal product details");
		Log.debug("+ id: " + product.getId());
		Log.debug("+ name: " + product.getName());
		Log.debug("+ static vendor: " + product.getVendor());
	}

	protected static void logStateDetails(CardTerminalState state,
			ICardConnection connection) {
		Log.debug("card terminal state details");
		// Any exception from the state getters is caught, so logging can never break the state
		// lookup.
		try {
			Log.debug("+ vendor: " + state.getVendor());
			Log.debug("+ name: " + state.getName());
			Log.debug("+ type: " + state.getType());
			Log.debug("+ friendly name: " + state.getDeviceFriendlyName());
			Log.debug("+ hardware: " + state.getHardwareVersion());
			Log.debug("+ firmware: " + state.getFirmwareVersion());
			Log.debug("+ features: " + state.getFeatureList());
		} catch (Exception e) {
			Log.debug("+ error logging card terminal state details ("
					+ e.getMessage() + ")");
		}
	}

	/**
	 * The feature list as read from the card terminal.
	 * 
	 * @return The feature list of this card terminal
	 * @throws CardApplicationException
	 */
	public static FeatureList readFeatureList(ICardConnection connection)
			throws CardApplicationException {
		try {
			// control code of the feature list request
			int code = 3400;
			// Sends a control request with no input and asks for a response of at most 256 bytes.
			byte[] bytes = connection.controlMapped(code, null, 0, 0, 256);
			ICardTerminal terminal = connection.getCardTerminal();
			FeatureList featureList = new FeatureList(bytes);
			Log.debug("card terminal '{}' feature list '{}'",
					terminal.getName(), featureList);
			return featureList;
		} catch (CardException e) {
			// CardException is wrapped, so callers only see CardApplicationException subtypes; the
			// caching callers depend on this to tell reset and unavailable apart.
			throw CardApplicationException.create(e);
		}
	}

	protected static void setCardTerminalState(ICardTerminal terminal,
			CardTerminalState state) {
		terminal.setAttribute(ATTR_CARDTERMINALSTATE, state);
	}

	protected static void setFeatureList(ICardTerminal terminal,
			FeatureList features) {
		terminal.setAttribute(ATTR_FEATURELIST, features);
	}

	private CardTerminalTools() {
		// prevent instantiation
	}
}
