package de.obvara.security.smartcard.card;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches an {@link ICardSystem}: terminals coming and going, cards inserted and removed. All
 * callbacks run one after the other on the monitor's event thread.
 */
public class CardSystemMonitor {

	/**
	 * Gets the changes seen by a {@link CardSystemMonitor}.
	 */
	public interface ICardSystemListener {

		public void onCardChanged(ICard card);

		public void onCardInserted(ICard card);

		public void onCardRemoved(ICard card);

		public void onCardTerminalConnected(ICardTerminal terminal);

		public void onCardTerminalDisconnected(ICardTerminal terminal);
	}

	private static final Logger Log = LoggerFactory
			.getLogger(CardSystemMonitor.class);

	/** Guards the monitor's own state; subclasses use it too. */
	protected final Object lock = new Object();

	private final ICardSystem cardSystem;

	private final List<ICardSystemListener> cardSystemListeners = new ArrayList<ICardSystemListener>();

	/**
	 * Insertion order keeps callbacks in discovery order; membership uses the terminals' equals.
	 */
	private final Set<ICardTerminal> terminals = new LinkedHashSet<ICardTerminal>();

	private ExecutorService eventExecutor;

	private boolean started;

	/**
	 * Any attribute change of the card system triggers a full terminal resync on the event thread,
	 * not on the notifying thread.
	 */
	private final INotificationListener<Event> listenCardSystem = new INotificationListener<Event>() {
		@Override
		public void handleEvent(Event event) {
			if (event instanceof AttributeChangedEvent) {
				submit(new Runnable() {
					@Override
					public void run() {
						syncTerminals();
					}
				});
			}
		}
	};

	/**
	 * Card events are moved to the event thread, so they reach listeners one after the other and
	 * in arrival order.
	 */
	private final INotificationListener<Event> listenCard = new INotificationListener<Event>() {
		@Override
		public void handleEvent(Event event) {
			if (!(event instanceof CardEvent)) {
				return;
			}
			final CardEvent cardEvent = (CardEvent) event;
			submit(new Runnable() {
				@Override
				public void run() {
					dispatchCardEvent(cardEvent);
				}
			});
		}
	};

	public CardSystemMonitor(ICardSystem cardSystem) {
		this.cardSystem = cardSystem;
	}

	public void addCardSystemListener(ICardSystemListener listener) {
		synchronized (lock) {
			cardSystemListeners.add(listener);
		}
	}

	protected void dispatchCardEvent(CardEvent event) {
		// Events still queued after stop() are dropped here; events without a card are ignored.
		if (!isStarted() || event.getCard() == null) {
			return;
		}
		EnumCardState state = event.getState();
		// PRESENT counts as an insertion only if the card is still the terminal's current card and
		// has not been reported yet. A late or repeated PRESENT becomes onCardChanged.
		if (state == EnumCardState.REMOVED) {
			onCardRemoved(event.getCard());
		} else if (state == EnumCardState.PRESENT
				&& event.getCardTerminal().getCard() == event.getCard()
				&& !isInsertSeen(event.getCard())) {
			onCardInserted(event.getCard());
		} else {
			onCardChanged(event.getCard());
		}
	}

	/**
	 * Stops and frees the event thread.
	 */
	public void dispose() {
		// stop() runs first, so already queued tasks still run after shutdown but find the monitor
		// stopped.
		stop();
		synchronized (lock) {
			if (eventExecutor != null) {
				eventExecutor.shutdown();
				eventExecutor = null;
			}
		}
	}

	public ICardSystem getCardSystem() {
		return cardSystem;
	}

	protected List<ICardSystemListener> getCardSystemListeners() {
		synchronized (lock) {
			return new ArrayList<ICardSystemListener>(cardSystemListeners);
		}
	}

	/**
	 * The terminals known to the monitor.
	 */
	protected List<ICardTerminal> getCardTerminals() {
		synchronized (lock) {
			return new ArrayList<ICardTerminal>(terminals);
		}
	}

	/**
	 * The single thread all callbacks run on.
	 */
	public ExecutorService getEventExecutor() {
		synchronized (lock) {
			// A new executor is created after dispose(), so start() after dispose() works again.
			if (eventExecutor == null || eventExecutor.isShutdown()) {
				eventExecutor = Executors.newSingleThreadExecutor(r -> {
					Thread t = new Thread(r, "card system monitor events"); //$NON-NLS-1$
					// The daemon flag keeps the monitor from holding the JVM open.
					t.setDaemon(true);
					return t;
				});
			}
			return eventExecutor;
		}
	}

	/**
	 * Weak keys let discarded cards drop out without an explicit remove; guarded by lock.
	 */
	private final Set<ICard> insertSeen = java.util.Collections
			.newSetFromMap(new java.util.WeakHashMap<ICard, Boolean>());

	private boolean isInsertSeen(ICard card) {
		synchronized (lock) {
			return insertSeen.contains(card);
		}
	}

	public boolean isStarted() {
		synchronized (lock) {
			return started;
		}
	}

	protected void onCardChanged(ICard card) {
		// A listener exception ends this dispatch. The executor keeps it in the discarded Future,
		// so the event thread keeps running.
		for (ICardSystemListener l : getCardSystemListeners()) {
			l.onCardChanged(card);
		}
	}

	protected void onCardInserted(ICard card) {
		synchronized (lock) {
			// The card is marked before listeners run, so it stays marked even if a listener
			// throws.
			insertSeen.add(card);
		}
		Log.debug("card inserted {}", card); //$NON-NLS-1$
		for (ICardSystemListener l : getCardSystemListeners()) {
			l.onCardInserted(card);
		}
	}

	protected void onCardRemoved(ICard card) {
		synchronized (lock) {
			insertSeen.remove(card);
		}
		Log.debug("card removed {}", card); //$NON-NLS-1$
		for (ICardSystemListener l : getCardSystemListeners()) {
			l.onCardRemoved(card);
		}
	}

	protected void onCardTerminalConnected(ICardTerminal terminal) {
		Log.debug("card terminal connected {}", terminal); //$NON-NLS-1$
		for (ICardSystemListener l : getCardSystemListeners()) {
			l.onCardTerminalConnected(terminal);
		}
	}

	protected void onCardTerminalDisconnected(ICardTerminal terminal) {
		Log.debug("card terminal disconnected {}", terminal); //$NON-NLS-1$
		for (ICardSystemListener l : getCardSystemListeners()) {
			l.onCardTerminalDisconnected(terminal);
		}
	}

	public void removeCardSystemListener(ICardSystemListener listener) {
		synchronized (lock) {
			cardSystemListeners.remove(listener);
		}
	}

	/**
	 * Starts watching; terminals and cards already present are reported as connected and
	 * inserted.
	 */
	public void start() {
		synchronized (lock) {
			if (started) {
				return;
			}
			// started is set before the first sync is queued, because syncTerminals does nothing
			// while it is false.
			started = true;
		}
		// The listener is registered before the initial sync, so a change during that sync queues
		// another one after it.
		cardSystem.addNotificationListener(AttributeChangedEvent.ID,
				listenCardSystem);
		submit(new Runnable() {
			@Override
			public void run() {
				syncTerminals();
			}
		});
	}

	/**
	 * Stops watching; terminals are forgotten without callbacks.
	 */
	public void stop() {
		List<ICardTerminal> tmp;
		synchronized (lock) {
			if (!started) {
				return;
			}
			// Clearing started under the lock turns tasks still in the queue into no-ops.
			started = false;
			tmp = new ArrayList<ICardTerminal>(terminals);
			terminals.clear();
			insertSeen.clear();
		}
		cardSystem.removeNotificationListener(AttributeChangedEvent.ID,
				listenCardSystem);
		// Listeners are removed outside the lock, like every other call into terminals and the
		// card system.
		for (ICardTerminal terminal : tmp) {
			terminal.removeNotificationListener(CardEvent.ID, listenCard);
		}
	}

	protected void submit(Runnable runnable) {
		try {
			getEventExecutor().submit(runnable);
		} catch (RuntimeException e) {
			// If the executor is shut down between lookup and submit, the event is dropped with
			// only a debug log.
			Log.debug("event dropped ({})", e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Compares the system's terminals with the known ones and reports the differences.
	 */
	protected void syncTerminals() {
		if (!isStarted()) {
			return;
		}
		// The system's terminals are read before taking the lock.
		List<ICardTerminal> current = Arrays.asList(cardSystem.getCardTerminals());
		List<ICardTerminal> added = new ArrayList<ICardTerminal>();
		List<ICardTerminal> removed = new ArrayList<ICardTerminal>();
		synchronized (lock) {
			for (ICardTerminal t : current) {
				// Set.add returns false for terminals already known, so only new ones are
				// collected.
				if (terminals.add(t)) {
					added.add(t);
				}
			}
			// This loop iterates over a copy because it removes from the set.
			for (ICardTerminal t : new ArrayList<ICardTerminal>(terminals)) {
				if (!current.contains(t)) {
					terminals.remove(t);
					removed.add(t);
				}
			}
		}
		// Disconnections are reported before connections.
		for (ICardTerminal t : removed) {
			t.removeNotificationListener(CardEvent.ID, listenCard);
			onCardTerminalDisconnected(t);
		}
		for (ICardTerminal t : added) {
			// The card listener is added before getCard(), so an insertion right after still
			// arrives as an event; isInsertSeen keeps it from being reported twice.
			t.addNotificationListener(CardEvent.ID, listenCard);
			onCardTerminalConnected(t);
			ICard card = t.getCard();
			// A card already present when the terminal appears, including at start(), is reported
			// as inserted once.
			if (card != null && !card.getState().isInvalid() && !isInsertSeen(card)) {
				onCardInserted(card);
			}
		}
	}
}
