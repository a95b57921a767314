package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A factory to wrap a card connection into a product specific instance of
 * {@link ICardProduct}.
 * 
 */
public interface ICardProductFactory {

	/**
	 * The bean role under which the outlet registers and looks up factories; renaming it hides
	 * factories that are already registered.
	 */
	public static final String BEAN_ROLE_CARDPRODUCTFACTORY = "ICardProductFactory";

	/**
	 * Create a specialized card manager for operations with this card product.
	 * 
	 * @return A new card manager for this product on the cardAccess
	 */
	public ICardProduct create(ICardConnection connection)
			throws CardApplicationException;

	/**
	 * @return The logical id for this {@link ICardProductFactory}
	 */
	public String getId();

}
