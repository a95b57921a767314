/*
 * Base panel for one page of the card explorer. It holds the card connection and redraws through
 * updateView when a different connection is set. It also resolves a card product for subclasses:
 * getCardProduct first asks CardProductTools and falls back to a generic product built from a
 * bundled card info file. The explorer calls eventShow and eventHide as pages are swapped in and
 * out, and toString returns the label so that the tree displays it.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.CiCardProductFactory;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.reflect.ClassTools;

import javax.swing.JPanel;

public class CardDetailPanel extends JPanel {

	private ICardConnection cardConnection;

	/**
	 * @return An instance of a generic card product factory
	 */
	public static ICardProductFactory getGenericFactory() {
		final CiCardProductFactory factory = new CiCardProductFactory();
		factory.setCardInfoFile("/de/obvara/security/smartcard/product/generic/v10/card.xml");
		return factory;
	}

	/**
	 * Notification that this GUI element will be hidden.
	 */
	public void eventHide() {
	}

	/**
	 * Notification that this GUI element will be displayed.
	 */
	public void eventShow() {
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	/**
	 * @return A card product instance
	 */
	protected ICardProduct getCardProduct() {
		if (getCardConnection() == null) {
			return null;
		}
		// Any exception from the specific lookup triggers the generic fallback; only a
		// CardApplicationException from the fallback yields null, while other exceptions
		// propagate.
		try {
			return CardProductTools.getCardProduct(getCardConnection());
		} catch (final Exception e) {
			try {
				final ICardProductFactory factory = getGenericFactory();
				return factory.create(getCardConnection());
			} catch (final CardApplicationException e1) {
				return null;
			}
		}
	}

	public String getIconName() {
		return null;
	}

	/**
	 * Defaults to the unqualified class name, for example "CardExplorer" for the explorer itself.
	 */
	public String getLabel() {
		return ClassTools.getUnqualifiedName(getClass());
	}

	public void setCardConnection(ICardConnection cardConnection) {
		// The same connection object set again causes no rebuild.
		if (this.cardConnection == cardConnection) {
			return;
		}
		this.cardConnection = cardConnection;
		updateView();
	}

	@Override
	public String toString() {
		return getLabel();
	}

	protected void updateView() {
	}

}
