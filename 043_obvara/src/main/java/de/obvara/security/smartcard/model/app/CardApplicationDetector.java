/*
 * Detects card applications of a given type on card connections by asking each connection's card
 * product to create one. An optional filter rejects unwanted applications. A connection that
 * yields no accepted application produces null, and an accepted one produces a single-element list
 * with its result.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.CardConnectionDetector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.collection.ListTools;

import java.util.List;

public class CardApplicationDetector<R extends CardApplicationDetector.Result<A>, A extends ICardApplication>
		extends CardConnectionDetector<R> {

	/**
	 * Result carrying the created application together with the connection that application
	 * reports.
	 */
	static public class Result<A extends ICardApplication> extends
			CardConnectionDetector.Result {

		private final A application;

		public Result(A app) {
			super(app.getCardConnection());
			this.application = app;
		}

		public A getApplication() {
			return application;
		}

	}

	private final Class<A> cardApplicationClass;

	private ICardApplicationFilter cardApplicationFilter;

	public CardApplicationDetector(Class<A> pCardApplicationClass) {
		this.cardApplicationClass = pCardApplicationClass;
	}

	@SuppressWarnings("unchecked")
	protected List<R> findForApplication(A app) {
		return ListTools.with((R) new Result(app));
	}

	@SuppressWarnings("unchecked")
	protected List<R> findForConnection(ICardConnection connection) {
		// Any exception, for example from a card product that cannot create this application type,
		// turns into null, so that connection is simply not reported. Without a filter every
		// created application is accepted.
		try {
			ICardProduct product = CardProductTools.getCardProduct(connection);
			A app = product.createCardApplication(connection,
					cardApplicationClass);
			if (getCardApplicationFilter() == null) {
				return findForApplication(app);
			}
			if (!getCardApplicationFilter().accept(app)) {
				return null;
			}
			return findForApplication(app);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the cardApplicationFilter
	 */
	public ICardApplicationFilter getCardApplicationFilter() {
		return cardApplicationFilter;
	}

	/**
	 * @param cardApplicationFilter
	 *            the cardApplicationFilter to set
	 */
	public void setCardApplicationFilter(
			ICardApplicationFilter cardApplicationFilter) {
		this.cardApplicationFilter = cardApplicationFilter;
	}

}
