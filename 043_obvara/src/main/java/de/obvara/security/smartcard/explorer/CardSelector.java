/*
 * Combo box of card terminals that follows the card system while it is on screen. A hierarchy
 * listener starts an ActiveCardConnectionMonitor when the panel becomes visible and disposes of it
 * when the panel is hidden. Monitor state changes are moved onto the Swing event thread, where
 * they refill a name-sorted terminal list and are passed on to this panel's listeners as an
 * AttributeChangedEvent named "connection" that carries the active connection. A user selection in
 * the combo sets the monitor's active terminal, and the updateView flag keeps the combo's own
 * events from feeding back while the list is rebuilt.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ActiveCardConnectionMonitor;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.presentation.PresentationAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CardSelector extends JPanel {

	/**
	 * Stand-alone demo that shows the selector in a frame.
	 */
	public static void main(String[] args) {
		final JFrame frame = new JFrame();
		CardSelector selector = new CardSelector();
		// the reader list is filled once the window shows (start), each change followed by this
		// event: the window is sized to the list then
		selector.addNotificationListener(AttributeChangedEvent.ID, new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				frame.pack();
			}
		});
		frame.add(selector);
		frame.setSize(300, 300);
		frame.pack();
		frame.setVisible(true);
	}

	private ActiveCardConnectionMonitor cardConnectionMonitor;

	/**
	 * Its items are PresentationAdapter objects, each wrapping an ICardTerminal and showing the
	 * terminal's name.
	 */
	private JComboBox cardTerminalCombo;

	private final ActionListener listenTerminalSelection = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			onCardTerminalSelected(e);
		}
	};

	/**
	 * Uses this panel as the event source and delivers the events sent through triggerEvent.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * True only while updateView is rebuilding the combo. The rebuild and setSelectedItem can fire
	 * action events, and onCardTerminalSelected ignores those while the flag is set.
	 */
	private boolean updateView = false;

	public CardSelector() {
		super();
		init();
	}

	/**
	 * Public entry point that runs the same handling as a selection made in the combo.
	 */
	public void actionPerformed(ActionEvent e) {
		listenTerminalSelection.actionPerformed(e);
	}

	public void addNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	private void init() {
		{
			cardTerminalCombo = new JComboBox();
			cardTerminalCombo.addActionListener(listenTerminalSelection);
			add(cardTerminalCombo);
		}
		addHierarchyListener(new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
					if (isShowing()) {
						start();
					}
					else {
						stop();
					}
				}
			}
		});
	}

	protected void onCardTerminalSelected(ActionEvent e) {
		if (updateView) {
			return;
		}
		// The casts depend on updateView having added PresentationAdapter items that wrap an
		// ICardTerminal.
		PresentationAdapter pa = (PresentationAdapter) cardTerminalCombo
				.getSelectedItem();
		ICardTerminal cardTerminal = (ICardTerminal) pa.getObject();
		cardConnectionMonitor.setActiveCardTerminal(cardTerminal);
	}

	public void removeNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Runs every time the panel becomes visible and creates a new monitor each time. The listener
	 * is added before start, so the first change is not missed, and the closing updateView shows
	 * the state as it is at start.
	 */
	protected void start() {
		ICardSystem cardSystem = CardSystem.get();
		cardConnectionMonitor = new ActiveCardConnectionMonitor(cardSystem);
		cardConnectionMonitor.addNotificationListener(
				AttributeChangedEvent.ID, new INotificationListener() {
					@Override
					public void handleEvent(final Event event) {
						// Defers the work to the Swing event thread, where the combo and the
						// downstream listeners may safely be touched.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								ActiveCardConnectionMonitor.State state = (ActiveCardConnectionMonitor.State) ((AttributeChangedEvent) event)
										.getNewValue();
								updateView(state);
								ICardConnection connection = state.getActiveCardConnection();
								// Inside the Runnable, this is the Runnable, so it becomes the
								// event's source. The old value is always null, and listeners read
								// only the new connection.
								triggerEvent(new AttributeChangedEvent(this,
										"connection", null, connection));
							}
						});
					}
				});
		cardConnectionMonitor.start();
		updateView(cardConnectionMonitor.getState());
	}

	/**
	 * The null check covers a hide event that arrives before any start.
	 */
	protected void stop() {
		if (cardConnectionMonitor != null) {
			cardConnectionMonitor.dispose();
		}
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	protected void updateView(ActiveCardConnectionMonitor.State state) {
		if (updateView) {
			return;
		}
		try {
			updateView = true;
			// Sorts the state's own terminal list in place, by terminal name.
			Collections.sort(state.getCardTerminals(),
					new Comparator<ICardTerminal>() {
						@Override
						public int compare(ICardTerminal o1, ICardTerminal o2) {
							return o1.getName().compareTo(o2.getName());
						}
					});
			cardTerminalCombo.removeAllItems();
			for (int i = 0; i < state.getCardTerminals().size(); i++) {
				ICardTerminal terminal = state.getCardTerminals().get(i);
				cardTerminalCombo.addItem(new PresentationAdapter(terminal,
						terminal.getName()));
			}
			cardTerminalCombo.setSelectedItem(state.getActiveCardTerminal());
		} finally {
			updateView = false;
		}
	}
}
