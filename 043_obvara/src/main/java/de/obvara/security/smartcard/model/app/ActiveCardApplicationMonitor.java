package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.ActiveCardConnectionMonitor;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.exception.ExceptionTools;

import java.util.List;

/**
 * An {@link ActiveCardConnectionMonitor} that also creates a card application of a given class on
 * the active card; its {@link State} carries that application (null if the card has none).
 */
public class ActiveCardApplicationMonitor extends ActiveCardConnectionMonitor {

	/**
	 * The monitor's snapshot, with the active card application.
	 */
	public static class State extends ActiveCardConnectionMonitor.State {

		private final ICardApplication activeCardApplication;

		public State(List<ICardTerminal> cardTerminals,
				ICardTerminal activeCardTerminal,
				ICardConnection activeCardConnection,
				String activeCardStateMessage,
				ICardApplication activeCardApplication) {
			super(cardTerminals, activeCardTerminal, activeCardConnection,
					activeCardStateMessage);
			this.activeCardApplication = activeCardApplication;
		}

		/**
		 * The application on the active card, null if there is no card or it does not support
		 * the application class.
		 */
		public ICardApplication getActiveCardApplication() {
			return activeCardApplication;
		}
	}

	private final Class<? extends ICardApplication> cardApplicationClass;

	/**
	 * Volatile because it is written in the connection callbacks and read when a state snapshot is
	 * built, which may be on another thread.
	 */
	private volatile ICardApplication activeCardApplication;

	public ActiveCardApplicationMonitor(ICardSystem cardSystem,
			Class<? extends ICardApplication> cardApplicationClass) {
		super(cardSystem);
		this.cardApplicationClass = cardApplicationClass;
	}

	@Override
	protected ActiveCardConnectionMonitor.State createState() {
		// Every state is rebuilt as this class's State, with the current application. The cast in
		// getState relies on this.
		ActiveCardConnectionMonitor.State base = super.createState();
		return new State(base.getCardTerminals(), base.getActiveCardTerminal(),
				base.getActiveCardConnection(), base.getActiveCardStateMessage(),
				activeCardApplication);
	}

	public Class<? extends ICardApplication> getCardApplicationClass() {
		return cardApplicationClass;
	}

	@Override
	public State getState() {
		// This cast only holds because createState always returns an
		// ActiveCardApplicationMonitor.State.
		return (State) super.getState();
	}

	/**
	 * Creates the application; a card without it leaves the application null and says why in
	 * the state message.
	 */
	@Override
	protected void onActiveConnected(ICardConnection connection) {
		// The base handling runs before the application is created. On failure, the message set
		// below is set after it.
		super.onActiveConnected(connection);
		try {
			ICardProduct product = CardProductTools.getCardProduct(connection);
			activeCardApplication = product.createCardApplication(connection,
					cardApplicationClass);
		} catch (Exception e) {
			// Any failure, including a card that does not offer the application class, leaves the
			// application null instead of a stale one.
			activeCardApplication = null;
			setActiveMessage(ExceptionTools.getMessage(e));
		}
	}

	@Override
	protected void onActiveConnectionClosed(ICardConnection connection) {
		// Cleared before the base handling, so a state the base builds while closing carries no
		// application of the removed card.
		activeCardApplication = null;
		super.onActiveConnectionClosed(connection);
	}
}
