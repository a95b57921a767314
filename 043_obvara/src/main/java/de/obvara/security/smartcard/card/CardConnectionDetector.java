package de.obvara.security.smartcard.card;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searches the cards in the card system's terminals (optionally only the named ones): each card
 * is connected shared and handed to {@link #findForConnection(ICardConnection)}. Connections
 * without result are closed; with closeConnection (the default) all are closed after the search.
 * 
 * @param <R>
 *            the result type
 */
public class CardConnectionDetector<R extends CardConnectionDetector.Result> {

	/**
	 * A match: the connection it was found on.
	 */
	static public class Result {

		private final ICardConnection cardConnection;

		public Result(ICardConnection cardConnection) {
			this.cardConnection = cardConnection;
		}

		public ICardConnection getCardConnection() {
			return cardConnection;
		}
	}

	private static final Logger Log = LoggerFactory
			.getLogger(CardConnectionDetector.class);

	private final List<String> cardTerminalNames = new ArrayList<String>();

	private ICardSystem cardSystem;

	private boolean closeConnection = true;

	/** Connect timeout per card in ms. */
	private int timeout = 10000;

	/**
	 * Restrict the search to the terminal with this name; null adds no restriction.
	 */
	public void addCardTerminal(String name) {
		if (name != null) {
			cardTerminalNames.add(name);
		}
	}

	/**
	 * An empty name list accepts every terminal; otherwise the terminal's name must equal one of
	 * the added names exactly.
	 */
	protected boolean acceptCardTerminal(ICardTerminal terminal) {
		return cardTerminalNames.isEmpty()
				|| cardTerminalNames.contains(terminal.getName());
	}

	/**
	 * A failing close is swallowed so that one bad connection does not end the search over the
	 * other terminals.
	 */
	protected void close(ICardConnection connection) {
		try {
			connection.close(0);
		} catch (CardException e) {
			// ignore
		}
	}

	/**
	 * All matches on all cards.
	 */
	public List<R> findAll() {
		return find(false);
	}

	protected List<R> find(boolean firstOnly) {
		List<R> result = new ArrayList<R>();
		for (ICardTerminal terminal : getCardSystem().getCardTerminals()) {
			if (!acceptCardTerminal(terminal)) {
				continue;
			}
			ICard card = terminal.getCard();
			// Empty terminals and cards in an invalid state are skipped without an attempt to
			// connect.
			if (card == null || card.getState().isInvalid()) {
				continue;
			}
			ICardConnection connection;
			try {
				connection = CardTools.connectShared(card, timeout);
			} catch (CardException | TimeoutException e) {
				Log.debug("connect {} failed ({})", card, e.getMessage()); //$NON-NLS-1$
				continue;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
			List<R> found = findForConnection(connection);
			// A connection with matches stays open only when closeConnection is false; the caller
			// then owns it through Result.getCardConnection and must close it.
			if (found == null || found.isEmpty() || closeConnection) {
				close(connection);
			}
			if (found != null && !found.isEmpty()) {
				result.addAll(found);
				// firstOnly stops after the first connection that has matches, but keeps all
				// matches of that connection.
				if (firstOnly) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The first match, null if there is none.
	 */
	public R findFirst() {
		List<R> result = find(true);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The matches on one connection; null or empty for none. The default: the connection itself.
	 */
	@SuppressWarnings("unchecked")
	protected List<R> findForConnection(ICardConnection connection) {
		List<R> result = new ArrayList<R>();
		// This unchecked cast only holds when R is Result itself; a subclass with another R has to
		// override this method.
		result.add((R) new Result(connection));
		return result;
	}

	public ICardSystem getCardSystem() {
		// Without an explicit system, CardSystem.get() is called again on each call, so a newly
		// installed system is picked up.
		return cardSystem == null ? CardSystem.get() : cardSystem;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isCloseConnection() {
		return closeConnection;
	}

	public void setCardSystem(ICardSystem cardSystem) {
		this.cardSystem = cardSystem;
	}

	public void setCloseConnection(boolean closeConnection) {
		this.closeConnection = closeConnection;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
