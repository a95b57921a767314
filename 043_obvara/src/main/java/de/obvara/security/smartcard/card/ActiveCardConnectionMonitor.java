package de.obvara.security.smartcard.card;

import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a connection to the card of one "active" card terminal, for UIs that let the user pick a
 * terminal. Each change is sent as an AttributeChangedEvent (attribute "state") whose new value
 * is the new {@link State}.
 */
public class ActiveCardConnectionMonitor extends CommonCardConnectionMonitor
		implements INotificationSupport {

	/**
	 * An immutable snapshot of the monitor.
	 */
	public static class State {

		private final List<ICardTerminal> cardTerminals;

		private final ICardTerminal activeCardTerminal;

		private final ICardConnection activeCardConnection;

		private final String activeCardStateMessage;

		public State(List<ICardTerminal> cardTerminals,
				ICardTerminal activeCardTerminal,
				ICardConnection activeCardConnection,
				String activeCardStateMessage) {
			// Copied, so later changes to the monitor's terminal list do not alter this snapshot.
			this.cardTerminals = new ArrayList<ICardTerminal>(cardTerminals);
			this.activeCardTerminal = activeCardTerminal;
			this.activeCardConnection = activeCardConnection;
			this.activeCardStateMessage = activeCardStateMessage;
		}

		/**
		 * The connection to the active terminal's card, null if there is none (yet).
		 */
		public ICardConnection getActiveCardConnection() {
			return activeCardConnection;
		}

		/**
		 * A message describing the active card's state (no terminal, no card, failure...).
		 */
		public String getActiveCardStateMessage() {
			return activeCardStateMessage;
		}

		public ICardTerminal getActiveCardTerminal() {
			return activeCardTerminal;
		}

		/**
		 * The terminals; the list is this state's own copy.
		 */
		public List<ICardTerminal> getCardTerminals() {
			return cardTerminals;
		}

		@Override
		public String toString() {
			return "state " + activeCardTerminal + ", " + activeCardStateMessage; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static final String ATTR_STATE = "state"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private ICardTerminal activeCardTerminal;

	private ICardConnection activeCardConnection;

	private String activeCardStateMessage;

	private State state;

	public ActiveCardConnectionMonitor(ICardSystem cardSystem) {
		super(cardSystem);
		// A state exists from construction on, so getState() never returns null.
		state = createState();
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Drops the active connection (closing it).
	 */
	protected void closeActiveConnection() {
		ICardConnection tmp;
		// The field is cleared under the lock, but the hook and the close run outside it, so a
		// slow close does not block the other threads.
		synchronized (lock) {
			tmp = activeCardConnection;
			activeCardConnection = null;
		}
		if (tmp != null) {
			onActiveConnectionClosed(tmp);
			try {
				// Close errors are dropped, because the connection is no longer active either way.
				tmp.close(0);
			} catch (CardException e) {
				// ignore
			}
		}
	}

	protected State createState() {
		synchronized (lock) {
			return new State(getCardTerminals(), activeCardTerminal,
					activeCardConnection, activeCardStateMessage);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		closeActiveConnection();
		dispatcher.clear();
	}

	public ICardConnection getActiveCardConnection() {
		synchronized (lock) {
			return activeCardConnection;
		}
	}

	public ICardTerminal getActiveCardTerminal() {
		synchronized (lock) {
			return activeCardTerminal;
		}
	}

	public State getState() {
		synchronized (lock) {
			return state;
		}
	}

	/**
	 * Whether terminal is the active terminal.
	 */
	protected boolean isActive(ICardTerminal terminal) {
		synchronized (lock) {
			return terminal != null && terminal == activeCardTerminal;
		}
	}

	/**
	 * Hook: the active connection is about to be closed.
	 */
	protected void onActiveConnectionClosed(ICardConnection connection) {
	}

	/**
	 * Hook: a connection to the active card was made. The default keeps it as the active
	 * connection.
	 */
	protected void onActiveConnected(ICardConnection connection) {
		setActiveMessage(Msg.getString("ActiveCardConnectionMonitor.connected", //$NON-NLS-1$
				connection.getCardTerminal().getName()));
	}

	@Override
	protected void onCardInserted(ICard card) {
		super.onCardInserted(card);
		// When no terminal is active yet, the terminal of the first inserted card becomes the
		// active one.
		if (getActiveCardTerminal() == null) {
			selectActiveCardTerminal(card.getCardTerminal());
			return;
		}
		if (isActive(card.getCardTerminal())) {
			connectActive();
		}
	}

	@Override
	protected void onCardRemoved(ICard card) {
		super.onCardRemoved(card);
		if (isActive(card.getCardTerminal())) {
			closeActiveConnection();
			setActiveMessage(Msg.getString("ActiveCardConnectionMonitor.noCard", //$NON-NLS-1$
					card.getCardTerminal().getName()));
			updateState();
		}
	}

	@Override
	protected void onCardTerminalConnected(ICardTerminal terminal) {
		super.onCardTerminalConnected(terminal);
		if (getActiveCardTerminal() == null) {
			selectActiveCardTerminal(terminal);
		} else {
			updateState();
		}
	}

	@Override
	protected void onCardTerminalDisconnected(ICardTerminal terminal) {
		super.onCardTerminalDisconnected(terminal);
		if (isActive(terminal)) {
			closeActiveConnection();
			List<ICardTerminal> rest = getCardTerminals();
			// When the active terminal goes away, the first remaining terminal takes over. If none
			// is left, the "no terminal" message is set.
			selectActiveCardTerminal(rest.isEmpty() ? null : rest.get(0));
		} else {
			updateState();
		}
	}

	@Override
	protected void onConnected(ICardConnection connection) {
		// A late connection (for a terminal no longer active) or a second one is closed at once.
		// There is never more than one active connection.
		if (!isActive(connection.getCardTerminal()) || getActiveCardConnection() != null) {
			// terminal switched meanwhile, or already connected
			try {
				connection.close(0);
			} catch (CardException e) {
				// ignore
			}
			return;
		}
		synchronized (lock) {
			activeCardConnection = connection;
		}
		onActiveConnected(connection);
		updateState();
	}

	@Override
	protected void onConnectionFailed(ICard card, TaskFailed failed) {
		super.onConnectionFailed(card, failed);
		if (isActive(card.getCardTerminal())) {
			// The cause of the failed task is used when there is one; otherwise the failure
			// itself.
			Throwable cause = failed.getCause() == null ? failed : failed.getCause();
			// While a retry is still allowed, the card is reconnected later, and no failure
			// message or state change is sent.
			if (CardTools.isRetry(card, cause, 2)) {
				connectLater(card);
				return;
			}
			setActiveMessage(Msg.getString(
					"ActiveCardConnectionMonitor.connectFailed", //$NON-NLS-1$
					card.getCardTerminal().getName(), ExceptionTools.getMessage(cause)));
			updateState();
		}
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Connects to the active terminal's card, or sets the matching message.
	 */
	protected void connectActive() {
		ICardTerminal terminal = getActiveCardTerminal();
		if (terminal == null) {
			setActiveMessage(Msg.getString("ActiveCardConnectionMonitor.noCardTerminal")); //$NON-NLS-1$
			updateState();
			return;
		}
		ICard card = terminal.getCard();
		if (card == null || card.getState().isInvalid()) {
			setActiveMessage(Msg.getString("ActiveCardConnectionMonitor.noCard", //$NON-NLS-1$
					terminal.getName()));
			updateState();
			return;
		}
		// Each explicit connect attempt starts with a fresh retry count.
		CardTools.resetRetry(card);
		setActiveMessage(Msg.getString("ActiveCardConnectionMonitor.connecting", //$NON-NLS-1$
				terminal.getName()));
		// The "connecting" state is sent before connect starts, so listeners see it before any
		// result.
		updateState();
		connect(card);
	}

	/**
	 * Makes terminal the active terminal (on the event thread).
	 */
	protected void selectActiveCardTerminal(ICardTerminal terminal) {
		closeActiveConnection();
		synchronized (lock) {
			activeCardTerminal = terminal;
		}
		connectActive();
	}

	/**
	 * Makes terminal the active one; the change is processed asynchronously.
	 */
	public void setActiveCardTerminal(final ICardTerminal terminal) {
		// An unchanged terminal queues nothing. This check runs on the caller's thread, before the
		// task is queued.
		if (terminal == getActiveCardTerminal()) {
			return;
		}
		submit(new Runnable() {
			@Override
			public void run() {
				selectActiveCardTerminal(terminal);
			}
		});
	}

	protected void setActiveMessage(String message) {
		synchronized (lock) {
			activeCardStateMessage = message;
		}
	}

	@Override
	public void start() {
		super.start();
		submit(new Runnable() {
			@Override
			public void run() {
				// When a terminal connects, its event selects it; this sets the "no terminal"
				// message only if there is no terminal at all.
				if (getActiveCardTerminal() == null) {
					// no terminal at all
					List<ICardTerminal> all = getCardTerminals();
					if (all.isEmpty()) {
						connectActive();
					}
				}
			}
		});
	}

	@Override
	public void stop() {
		super.stop();
		closeActiveConnection();
	}

	/**
	 * Builds a new state and sends it.
	 */
	protected void updateState() {
		State oldState;
		// The new state is built before taking the lock, the swap happens under the lock, and the
		// event is sent after it is released.
		State newState = createState();
		synchronized (lock) {
			oldState = state;
			state = newState;
		}
		dispatcher.triggerChanged(ATTR_STATE, oldState, newState);
	}
}
