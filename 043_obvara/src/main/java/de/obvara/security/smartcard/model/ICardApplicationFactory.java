package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A factory to support the creation of card applications.
 * 
 */
public interface ICardApplicationFactory {

	/**
	 * Create a card application with the given context.
	 * <p>
	 * cardApplicationClass is the public class describing the card application
	 * type.
	 */
	<T extends ICardApplication> T createCardApplication(ICardConnection connection,
			Class<T> cardApplicationClass) throws CardApplicationException;

}
