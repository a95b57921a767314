/*
 * Extends the connection-level cardlet with a card application, and the application's connection
 * drives the rest of the chain. Assigning an application, by constructor or setter, also sets the
 * connection, terminal and card system up the hierarchy. The card context text gains a final line
 * naming the application's runtime class.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.model.ICardApplication;

/**
 * A specialization of a {@link CardConnectionCardlet} which depends on a
 * {@link ICardApplication}.
 * 
 */
public abstract class CardApplicationCardlet extends CardConnectionCardlet {
	private ICardApplication cardApplication;

	protected CardApplicationCardlet() {
		super();
	}

	protected CardApplicationCardlet(ICardApplication cardApplication) {
		super(cardApplication.getCardConnection());
		this.cardApplication = cardApplication;
	}

	@Override
	protected Object basicGetCardContext() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.basicGetCardContext());
		sb.append("\n");
		if (getCardApplication() == null) {
			sb.append("no card application");
		} else {
			sb.append(getCardApplication().getClass().getName());
		}
		return sb.toString();
	}

	/**
	 * @return the cardApplication
	 */
	public ICardApplication getCardApplication() {
		return cardApplication;
	}

	/**
	 * @param cardApplication
	 *            the cardApplication to set
	 */
	public void setCardApplication(ICardApplication cardApplication) {
		// Setting null clears the connection and, through the inherited setters, the terminal and
		// card system as well.
		this.cardApplication = cardApplication;
		if (cardApplication == null) {
			setCardConnection(null);
		} else {
			setCardConnection(cardApplication.getCardConnection());
		}
	}
}
