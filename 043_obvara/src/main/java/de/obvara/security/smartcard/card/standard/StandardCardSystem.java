package de.obvara.security.smartcard.card.standard;

import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.pcsc.IPCSCContext;
import de.obvara.security.smartcard.pcsc.PCSCContextFactory;
import de.obvara.security.smartcard.pcsc.PCSCException;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The card system on a PC/SC context (javax.smartcardio). The terminal list is read on each
 * {@link #getCardTerminals()}; while anybody listens (to the system or a terminal) a daemon
 * thread polls terminals and cards once a second and sends the changes.
 */
public class StandardCardSystem implements ICardSystem {

	private static final Logger Log = LoggerFactory
			.getLogger(StandardCardSystem.class);

	/** Poll interval of the monitor thread in ms. */
	private static final long POLL_INTERVAL = 1000;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final IPCSCContext context;

	/**
	 * Keyed by PC/SC terminal name, in the order terminals first appeared, so getCardTerminals
	 * keeps a stable order. Access is guarded by locking this map, not the system.
	 */
	private final Map<String, StandardCardTerminal> terminals = new LinkedHashMap<String, StandardCardTerminal>();

	/**
	 * Guarded by the system's own lock (startMonitoring is synchronized). The thread clears it
	 * itself when it ends.
	 */
	private Thread monitor;

	/**
	 * Volatile because the monitor thread reads it in listJavaTerminals. While false, the list is
	 * empty, so refresh disposes every terminal.
	 */
	private volatile boolean enabled = true;

	/**
	 * A card system on a newly established default context.
	 */
	public StandardCardSystem() throws PCSCException {
		// A PCSCException from establishing the context reaches the caller, and no system is
		// created.
		this(PCSCContextFactory.get().establishContext());
	}

	public StandardCardSystem(IPCSCContext context) {
		this.context = context;
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
		startMonitoring();
	}

	@Override
	public ICardTerminal getCardTerminal(String name) {
		// Goes through getCardTerminals, so each lookup first re-reads the PC/SC list. An unknown
		// name gives null.
		for (ICardTerminal terminal : getCardTerminals()) {
			if (terminal.getName().equals(name)) {
				return terminal;
			}
		}
		return null;
	}

	@Override
	public ICardTerminal[] getCardTerminals() {
		refresh();
		synchronized (terminals) {
			return terminals.values().toArray(new ICardTerminal[terminals.size()]);
		}
	}

	public IPCSCContext getContext() {
		return context;
	}

	protected boolean hasListeners() {
		if (!dispatcher.isEmpty()) {
			return true;
		}
		synchronized (terminals) {
			for (StandardCardTerminal t : terminals.values()) {
				if (t.hasListeners()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The terminals PC/SC knows now; empty if PC/SC fails (no service, no readers).
	 */
	protected List<CardTerminal> listJavaTerminals() {
		// A null or disposed context is treated like a disabled system: no terminals.
		if (!enabled || context == null || context.isDisposed()) {
			return new ArrayList<CardTerminal>();
		}
		try {
			TerminalFactory factory = context.getTerminalFactory();
			return factory.terminals().list();
		} catch (javax.smartcardio.CardException | RuntimeException e) {
			Log.trace("list card terminals failed ({})", e.getMessage()); //$NON-NLS-1$
			return new ArrayList<CardTerminal>();
		}
	}

	/**
	 * Reads the terminal list: new terminals are added, vanished ones disposed; each terminal
	 * then reads its card. A change of the list is sent as AttributeChangedEvent.
	 */
	public void refresh() {
		List<CardTerminal> current = listJavaTerminals();
		ICardTerminal[] oldValue = null;
		ICardTerminal[] newValue = null;
		List<StandardCardTerminal> gone = new ArrayList<StandardCardTerminal>();
		List<StandardCardTerminal> all;
		// Only the comparison runs under the lock. Disposal, card reads and events run after it,
		// so reader I/O and listener callbacks never hold the terminal map.
		synchronized (terminals) {
			ICardTerminal[] before = terminals.values().toArray(
					new ICardTerminal[terminals.size()]);
			Map<String, CardTerminal> byName = new LinkedHashMap<String, CardTerminal>();
			for (CardTerminal t : current) {
				byName.put(t.getName(), t);
			}
			// Iterates over a copy of the keys because entries are removed from the map inside the
			// loop.
			for (String name : new ArrayList<String>(terminals.keySet())) {
				if (!byName.containsKey(name)) {
					gone.add(terminals.remove(name));
				}
			}
			for (Map.Entry<String, CardTerminal> e : byName.entrySet()) {
				if (!terminals.containsKey(e.getKey())) {
					terminals.put(e.getKey(), new StandardCardTerminal(this, e.getValue()));
				}
			}
			ICardTerminal[] after = terminals.values().toArray(
					new ICardTerminal[terminals.size()]);
			// An event is sent only when the terminal arrays differ element by element. A pass
			// with no change sends nothing.
			if (!Arrays.equals(before, after)) {
				oldValue = before;
				newValue = after;
			}
			all = new ArrayList<StandardCardTerminal>(terminals.values());
		}
		for (StandardCardTerminal t : gone) {
			t.dispose();
		}
		for (StandardCardTerminal t : all) {
			t.update();
		}
		// Sent last, after the REMOVED events of disposed terminals and any card events from
		// update.
		if (newValue != null) {
			dispatcher.triggerChanged(ATTR_CARD_TERMINALS, oldValue, newValue);
		}
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Disabling removes all terminals (they are disposed, listeners see them go).
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) {
			return;
		}
		this.enabled = enabled;
		// Runs at once in the calling thread, so on disabling, the terminals are gone when this
		// returns.
		refresh();
	}

	/**
	 * Starts the poll thread unless it runs; it ends by itself when nobody listens any more.
	 */
	synchronized void startMonitoring() {
		if (monitor != null && monitor.isAlive()) {
			return;
		}
		monitor = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Checks for listeners before each pass, so the thread ends within about one
					// POLL_INTERVAL after the last listener goes.
					while (hasListeners()) {
						refresh();
						Thread.sleep(POLL_INTERVAL);
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the thread then ends through finally.
					Thread.currentThread().interrupt();
				} finally {
					synchronized (StandardCardSystem.this) {
						// Only the thread still registered as the monitor clears the field, so a
						// thread started in the meantime is not dropped.
						if (monitor == Thread.currentThread()) {
							monitor = null;
							// a listener may have come just before the loop ended
							if (hasListeners()) {
								startMonitoring();
							}
						}
					}
				}
			}
		}, "card system monitor"); //$NON-NLS-1$
		// A daemon thread does not keep the JVM alive.
		monitor.setDaemon(true);
		monitor.start();
	}

	@Override
	public String toString() {
		return "card system"; //$NON-NLS-1$
	}
}
