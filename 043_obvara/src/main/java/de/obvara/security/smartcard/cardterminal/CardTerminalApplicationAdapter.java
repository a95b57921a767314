/*
 * Base for card applications that address the terminal instead of the card: the terminal is taken
 * from the card connection, and the terminal's feature list is read once after construction. It
 * reports no secure PIN entry and returns a fixed placeholder authentication prompt. Its terminal
 * product is filled only through its setter.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.app.AbstractCardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.LiteralMessage;

import jakarta.annotation.PostConstruct;

public abstract class CardTerminalApplicationAdapter extends
		AbstractCardApplication {
	private FeatureList featureList;
	private ICardTerminalProduct cardTerminalProduct;

	@Override
	public IMessage getAuthenticationPromptExpanded() {
		return LiteralMessage.create("unused");
	}

	/**
	 * A terminal application does no card authentication, so it has no secure PIN entry.
	 */
	@Override
	public boolean isSupportedSPE() {
		return false;
	}

	public ICardTerminal getCardTerminal() {
		return getCardConnection().getCardTerminal();
	}

	public String getCardTerminalName() {
		return getCardTerminal().getName();
	}

	/**
	 * @return the cardTerminalProduct
	 */
	public ICardTerminalProduct getCardTerminalProduct() {
		return cardTerminalProduct;
	}

	/**
	 * @return the featureList
	 */
	public FeatureList getFeatureList() {
		return featureList;
	}

	/**
	 * Runs as a post-construct step and reads through the card connection. Subclasses that
	 * override it must call it first, as the state application does, or the feature list stays
	 * null.
	 */
	@PostConstruct
	public void initialize() throws CardApplicationException {
		featureList = readFeatureList();
	}

	protected FeatureList readFeatureList() throws CardApplicationException {
		return CardTerminalTools.getFeatureList(getCardConnection());
	}

	/**
	 * @param cardTerminalProduct
	 *            the cardTerminalProduct to set
	 */
	public void setCardTerminalProduct(
			ICardTerminalProduct cardTerminalProduct) {
		this.cardTerminalProduct = cardTerminalProduct;
	}

	/**
	 * @param featureList
	 *            the featureList to set
	 */
	public void setFeatureList(FeatureList featureList) {
		this.featureList = featureList;
	}

}
