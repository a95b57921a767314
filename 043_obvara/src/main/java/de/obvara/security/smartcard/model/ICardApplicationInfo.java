package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.List;

/**
 * The description of a card application, including bindings.
 * 
 * @param <T>
 */
public interface ICardApplicationInfo<T extends ICardApplication> {

	/**
	 * @param applicationBinding
	 */
	void addBinding(CardApplicationBinding applicationBinding);

	/**
	 * Create a card application with the given connection and card product.
	 */
	T createCardApplication(ICardConnection connection, ICardProduct cardProduct) throws CardApplicationException;

	/**
	 * The bindings added through addBinding.
	 */
	List<CardApplicationBinding> getBindings();

	/**
	 * @return Returns the cardApplicationClass.
	 */
	Class<T> getCardApplicationType();

	/**
	 * @return Returns the cardInfo.
	 */
	ICardInfo getCardInfo();

}
