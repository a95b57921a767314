/*
 * Adds a card connection to the terminal-level cardlet and uses it to resolve the card product and
 * the terminal product, each looked up on first use and then cached. Setting the connection
 * cascades to the terminal and card system. The cached products then create card applications,
 * commands and the PIN entry application for that connection. The card context text lists the
 * terminal name, then the terminal product and card product when they can be found.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public abstract class CardConnectionCardlet<R> extends
		CardTerminalCardlet<R> {
	private ICardConnection cardConnection;
	private ICardProduct cardProduct;
	private ICardTerminalProduct cardTerminalProduct;

	protected CardConnectionCardlet() {
		super();
	}

	protected CardConnectionCardlet(ICardConnection cardConnection) {
		super(cardConnection.getCardTerminal());
		this.cardConnection = cardConnection;
	}

	/**
	 * Replaces the terminal-level text instead of extending it. A failure to resolve the card
	 * product is shown as its message on its own line instead of being thrown, so the label can
	 * still be built.
	 */
	@Override
	protected Object basicGetCardContext()  {
		StringBuilder sb = new StringBuilder();
		sb.append("Card terminal: ");
		if (getCardTerminal() == null) {
			sb.append("no card terminal");
		} else {
			sb.append(getCardTerminalName());
			if (getCardTerminalProduct() != null) {
				sb.append("\n");
				sb.append("Card terminal product: ");
				sb.append(getCardTerminalProduct().getVendor());
				sb.append(" - ");
				sb.append(getCardTerminalProduct().getName());				
			}
			try {
				if (getCardProduct() != null) {
					sb.append("\n");
					sb.append("Card product: ");
					sb.append(getCardProduct().getIssuer());
					sb.append(" - ");
					sb.append(getCardProduct().getName());
				}
			} catch (CardApplicationException e) {
				sb.append("\n");
				sb.append(e.getMessage());
			}
		}
		return sb.toString();
	}

	/**
	 * Resolves the card product on first use, so a product lookup failure surfaces here as
	 * CardApplicationException.
	 */
	protected <T extends ICardApplication> T createCardApplication(
			Class<T> clazz) throws CardApplicationException, CardException {
		return getCardProduct().createCardApplication(getCardConnection(),
				clazz);
	}

	protected ICardProduct createCardProduct() throws CardApplicationException {
		return CardProductTools.getCardProduct(getCardConnection());
	}

	protected ICardTerminalProduct createCardTerminalProduct() {
		return CardTerminalTools.getCardTerminalProduct(getCardConnection());
	}

	/**
	 * The command instance is looked up from the card product's operating system, not created
	 * directly.
	 */
	protected <T extends ICommand> T createCommand(Class<T> command)
			throws CardApplicationException {
		return getCardProduct().getCardOperatingSystem().getCommand(command);
	}

	@Override
	public ICard getCard() {
		return cardConnection.getCard();
	}

	/**
	 * @return the cardConnection
	 */
	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	/**
	 * @return the cardProduct
	 * @throws CardApplicationException 
	 */
	public ICardProduct getCardProduct() throws CardApplicationException {
		// A failed lookup leaves the field null, so the next call tries again; a value set through
		// setCardProduct is returned without a lookup.
		if (cardProduct == null) {
			cardProduct = createCardProduct();
		}
		return cardProduct;
	}

	/**
	 * @return the cardTerminalProduct
	 */
	public ICardTerminalProduct getCardTerminalProduct() {
		// Same lazy caching as the card product, but this lookup declares no checked exception.
		if (cardTerminalProduct == null) {
			cardTerminalProduct = createCardTerminalProduct();
		}
		return cardTerminalProduct;
	}

	/**
	 * Asks the terminal product, not the card product, for the application, binding it to this
	 * cardlet's connection.
	 */
	protected IPinEntryApplication getPinEntryApplication()
			throws CardApplicationException {
		return getCardTerminalProduct().createCardApplication(
				getCardConnection(), IPinEntryApplication.class);
	}

	/**
	 * @param cardConnection
	 *            the cardConnection to set
	 */
	public void setCardConnection(ICardConnection cardConnection) {
		this.cardConnection = cardConnection;
		if (cardConnection == null) {
			setCardTerminal(null);
		} else {
			setCardTerminal(cardConnection.getCardTerminal());
		}
	}

	/**
	 * @param cardProduct
	 *            the cardProduct to set
	 */
	public void setCardProduct(ICardProduct cardProduct) {
		this.cardProduct = cardProduct;
	}

	/**
	 * @param cardTerminalProduct
	 *            the cardTerminalProduct to set
	 */
	public void setCardTerminalProduct(ICardTerminalProduct cardTerminalProduct) {
		this.cardTerminalProduct = cardTerminalProduct;
	}
}
