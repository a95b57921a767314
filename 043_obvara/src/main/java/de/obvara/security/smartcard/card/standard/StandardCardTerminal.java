package de.obvara.security.smartcard.card.standard;

import de.obvara.security.smartcard.card.CardEvent;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.EnumCardState;
import de.obvara.security.smartcard.card.EnumCardTerminalState;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;

/**
 * A card terminal of the {@link StandardCardSystem}, on a javax.smartcardio {@link CardTerminal}.
 * Card presence is read by {@link #update()}; changes are sent as {@link CardEvent}s.
 */
public class StandardCardTerminal implements ICardTerminal {

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final StandardCardSystem cardSystem;

	private final CardTerminal javaTerminal;

	/**
	 * Guarded by locking the list itself. Each finalizer is run at most once, then dropped.
	 */
	private final List<Runnable> finalizers = new ArrayList<Runnable>();

	/**
	 * Guarded by this terminal's lock. It is replaced by a new StandardCard on every insertion.
	 */
	private StandardCard card;

	private volatile boolean disposed;

	public StandardCardTerminal(StandardCardSystem cardSystem,
			CardTerminal javaTerminal) {
		this.cardSystem = cardSystem;
		this.javaTerminal = javaTerminal;
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
		cardSystem.startMonitoring();
	}

	@Override
	public void addSecondaryResourceFinalizer(Runnable finalizer) {
		synchronized (finalizers) {
			finalizers.add(finalizer);
		}
	}

	@Override
	public ICardConnection connectDirect() throws CardException {
		try {
			// "DIRECT" opens the reader without needing a card, for control commands to the
			// terminal itself.
			Card javaCard = javaTerminal.connect("DIRECT"); //$NON-NLS-1$
			return new StandardCardConnection(this, null, javaCard, false);
		} catch (javax.smartcardio.CardException | RuntimeException e) {
			throw SmartcardioTools.map(e);
		}
	}

	@Override
	public void dispose() {
		// Later calls return at once; a disposed terminal also ignores update.
		if (disposed) {
			return;
		}
		disposed = true;
		// Finalizers run before the card is marked removed and before listeners hear of it.
		freeSecondaryResources();
		ICard old;
		synchronized (this) {
			old = card;
			if (card != null) {
				card.removed();
				card = null;
			}
		}
		if (old != null) {
			// Fired outside the lock, so listeners never run while holding the terminal's monitor.
			fireCardEvent(old, EnumCardState.REMOVED);
		}
	}

	void fireCardEvent(ICard eventCard, EnumCardState state) {
		dispatcher.triggerEvent(new CardEvent(this, eventCard, state));
	}

	@Override
	public void freeSecondaryResources() {
		List<Runnable> tmp;
		synchronized (finalizers) {
			// Copy and clear under the lock, then run outside it. A finalizer added during the run
			// waits for the next call.
			tmp = new ArrayList<Runnable>(finalizers);
			finalizers.clear();
		}
		for (Runnable r : tmp) {
			try {
				r.run();
			} catch (RuntimeException e) {
				// a failing finalizer must not stop the others
			}
		}
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public synchronized ICard getCard() {
		return card;
	}

	@Override
	public ICardSystem getCardSystem() {
		return cardSystem;
	}

	public CardTerminal getJavaTerminal() {
		return javaTerminal;
	}

	@Override
	public String getName() {
		return javaTerminal.getName();
	}

	@Override
	public EnumCardTerminalState getState() {
		// Depends only on disposal; a terminal without a card is still CONNECTED.
		return disposed ? EnumCardTerminalState.DISCONNECTED
				: EnumCardTerminalState.CONNECTED;
	}

	boolean hasListeners() {
		return !dispatcher.isEmpty();
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void renew() {
		// Drops the current card even if it is still inserted and fires REMOVED. update then
		// creates a new StandardCard and fires PRESENT.
		StandardCard old;
		synchronized (this) {
			old = card;
			if (card != null) {
				card.removed();
				card = null;
			}
		}
		if (old != null) {
			fireCardEvent(old, EnumCardState.REMOVED);
		}
		update();
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public String toString() {
		return "terminal " + getName(); //$NON-NLS-1$
	}

	/**
	 * Reads card presence and sends a CardEvent on a change. A failing read counts as "no card".
	 */
	public void update() {
		if (disposed) {
			return;
		}
		boolean present;
		try {
			// Reader I/O stays outside the lock so getCard does not block on the terminal.
			present = javaTerminal.isCardPresent();
		} catch (javax.smartcardio.CardException | RuntimeException e) {
			present = false;
		}
		StandardCard inserted = null;
		StandardCard removed = null;
		synchronized (this) {
			if (present && card == null) {
				card = new StandardCard(this);
				inserted = card;
			} else if (!present && card != null) {
				removed = card;
				card.removed();
				card = null;
			}
		}
		// The branches above are exclusive, so each call fires at most one event.
		if (removed != null) {
			fireCardEvent(removed, EnumCardState.REMOVED);
		}
		if (inserted != null) {
			fireCardEvent(inserted, EnumCardState.PRESENT);
		}
	}
}
