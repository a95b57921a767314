/*
 * Watches the card system through the base connection monitor and hands each connected card to
 * registered pool listeners. An inserted card is reported and connected. onConnected passes each
 * new connection to accept, which offers it to the listeners in turn until one opens its
 * application; if none does, accept closes the connection and reports the failures it collected.
 * Registering the first listener starts the monitor, later registrations trigger refresh, and
 * removing the last listener stops it. The listener list is guarded by the inherited lock, and
 * callbacks iterate over copies taken under that lock.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.security.device.pool.impl.AcceptException;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.CommonCardConnectionMonitor;
import de.obvara.security.smartcard.card.EnumCardState;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;
import de.obvara.tools.reporter.ReplayReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A monitor tracking smartcards.
 */
public class SmartcardPoolMonitor extends CommonCardConnectionMonitor
		implements IReporterSupport {

	private static final Logger Log = LoggerFactory
			.getLogger(SmartcardPoolMonitor.class);

	final private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Guarded by lock; the first add starts the monitor and removing the last entry stops it.
	 */
	final private List<ISmartcardPoolMonitorListener> listeners = new ArrayList<ISmartcardPoolMonitorListener>();

	/**
	 * Collects every status and message report of this class; addReporter and removeReporter
	 * attach and detach downstream reporters.
	 */
	final private ReplayReporter reporter = new ReplayReporter(this);

	/**
	 * Passed only with the error messages from accept and onConnectionFailed; status reports
	 * always pass 0 instead.
	 */
	private int reportingFlags = 3;

	protected SmartcardPoolMonitor() {
		super(CardSystem.get());
	}

	/**
	 * Walks a snapshot of the listeners in registration order, and the first one whose
	 * openApplication succeeds keeps the connection open. For example, with three listeners where
	 * the first throws a non-retryable AcceptException and the second accepts, the third is never
	 * asked and the first failure is dropped unreported. A retryable failure instead schedules
	 * connectLater and stops the loop.
	 */
	protected void accept(ICardConnection connection) {
		List<ISmartcardPoolMonitorListener> tempListeners = getListeners();
		List<AcceptException> exceptions = new ArrayList<AcceptException>();
		for (Iterator<ISmartcardPoolMonitorListener> it = tempListeners
				.iterator(); it.hasNext();) {
			ISmartcardPoolMonitorListener policy = it.next();
			try {
				policy.openApplication(connection);
				IPresentationSupport ps = PresentationAdapter.create(policy);
				String label = ps.getLabel();
				getReporter().reportStatus(Msg.getString(
						"SmartcardPoolMonitor.reportPoolAcceptedCard", //$NON-NLS-1$
						label), 0);
				Log.info("{} {} accepted by {}", getLogPrefix(), connection, //$NON-NLS-1$
						policy);
				return;
			} catch (AcceptException e) {
				exceptions.add(e);
				boolean retry = CardTools.isRetry(connection.getCard(),
						e.getCause(), 0);
				if (retry) {
					Log.info(
							"{} accept {} failed ({}), retry", getLogPrefix(), connection, ExceptionTools.getMessage(e) //$NON-NLS-1$
					);
					connectLater(connection.getCard());
					break;
				}
				// no break here, don't retry but try the next policy if there are
				// still more policies left
			}
		}
		// Reached when no listener accepted, the list was empty or a retry was scheduled, so
		// nobody owns the connection. With no listeners nothing was collected and the close
		// happens silently.
		try {
			connection.close(0);
		} catch (CardException e1) {
			// ignore secondary failure
		}
		// if we got at least one exception, output a message and log a
		// log entry.
		if (exceptions.size() > 0) {
			// Layout: a header naming the terminal, an empty line, then one line per
			// AcceptException message in listener order.
			StringBuilder sb = new StringBuilder();
			sb.append(Msg.getString(
					"SmartcardPoolMonitor.ErrorNoPoolAvailableToAccept", //$NON-NLS-1$
					connection.getCardTerminal().getName()));
			sb.append("\n"); //$NON-NLS-1$
			for (Iterator<AcceptException> it = exceptions.iterator(); it
					.hasNext();) {
				AcceptException ex = it.next();
				sb.append("\n"); //$NON-NLS-1$
				sb.append(ex.getMessage());
			}
			Log.warn("{} {}", getLogPrefix(), sb.toString()); //$NON-NLS-1$
			getReporter().reportMessage(
					Msg.getString("SmartcardPoolMonitor.report.title"), //$NON-NLS-1$
					sb.toString(), reportingFlags);
		}
	}

	public void addReporter(IReporter pReporter) {
		reporter.addReporter(pReporter);
	}

	/**
	 * Lets every listener in a snapshot do housekeeping; run after a card removal or a terminal
	 * disconnection.
	 */
	protected void cleanup() {
		List<ISmartcardPoolMonitorListener> tempListeners = getListeners();
		for (Iterator<ISmartcardPoolMonitorListener> it = tempListeners
				.iterator(); it.hasNext();) {
			ISmartcardPoolMonitorListener listener = it.next();
			listener.housekeeping();
		}
	}

	/**
	 * The copy is taken under lock so callers can iterate while listeners register or unregister.
	 */
	protected ArrayList<ISmartcardPoolMonitorListener> getListeners() {
		synchronized (lock) {
			return new ArrayList<ISmartcardPoolMonitorListener>(listeners);
		}
	}

	protected Object getLogPrefix() {
		return toString();
	}

	public IReporter getReporter() {
		return reporter;
	}

	protected int getReportingFlags() {
		return reportingFlags;
	}

	/**
	 * After the base handling, reports the insertion and asks the base connect to open the card.
	 */
	protected void onCardInserted(final ICard card) {
		super.onCardInserted(card);

		getReporter().reportStatus(
				Msg.getString("SmartcardPoolMonitor.reportCardInserted", card), //$NON-NLS-1$
				0);
		connect(card);
	}

	/**
	 * Reports first and then runs housekeeping; terminal disconnection uses the reverse order.
	 */
	protected void onCardRemoved(final ICard card) {
		super.onCardRemoved(card);

		getReporter().reportStatus(
				Msg.getString("SmartcardPoolMonitor.reportCardRemoved", card), //$NON-NLS-1$
				0);
		cleanup();
	}

	protected void onCardTerminalConnected(final ICardTerminal terminal) {
		super.onCardTerminalConnected(terminal);

		getReporter().reportStatus(
				Msg.getString(
						"SmartcardPoolMonitor.reportCardTerminalAdded", //$NON-NLS-1$ 
						terminal), 0);
	}

	protected void onCardTerminalDisconnected(final ICardTerminal terminal) {
		super.onCardTerminalDisconnected(terminal);

		cleanup();
		getReporter().reportStatus(
				Msg.getString(
						"SmartcardPoolMonitor.reportCardTerminalRemoved", //$NON-NLS-1$
						terminal), 0);
	}

	protected void onConnected(ICardConnection connection) {
		accept(connection);
	}

	/**
	 * A failed connect is reported as an unsupported card in the named terminal, using the error
	 * flags.
	 */
	protected void onConnectionFailed(ICard card, TaskFailed cardException) {
		super.onConnectionFailed(card, cardException);
		String msg = Msg.getString(
				"SmartcardPoolMonitor.cardNotSupported", card.getCardTerminal().getName()); //$NON-NLS-1$
		Log.warn("{} {}", getLogPrefix(), msg); //$NON-NLS-1$
		getReporter().reportMessage(Msg.getString("SmartcardPoolMonitor.report.title"), msg, //$NON-NLS-1$
				reportingFlags);
	}

	/**
	 * Refresh the pool by trying to connect all cards found again.
	 */
	public void refresh() {
		if (!isStarted()) {
			return;
		}
		// The scan runs on the event executor rather than on the caller's thread; registerListener
		// calls refresh while it holds lock.
		getEventExecutor().submit(new Runnable() {
			@Override
			public void run() {
				for (ICardTerminal terminal : getCardSystem()
						.getCardTerminals()) {
					ICard card = terminal.getCard();
					if (card != null) {
						EnumCardState tempState = card.getState();
						// Cards in an invalid state are skipped as well; every other present card
						// is connected again.
						if (tempState.isInvalid()
								|| tempState.isConnectedExclusive()) {
							// don't touch exclusive connections
							continue;
						}
						connect(card);
					}
				}
			}
		});
	}

	public void registerListener(ISmartcardPoolMonitorListener listener) {
		Log.debug("{} register listener {}", getLogPrefix(), listener); //$NON-NLS-1$
		synchronized (lock) {
			// Emptiness is checked before the add. The first listener starts the monitor, and
			// later ones refresh it so cards already inserted get another attempt. Adding the same
			// listener twice stores it twice.
			boolean needStart = listeners.isEmpty();
			listeners.add(listener);
			if (needStart) {
				start();
			} else {
				refresh();
			}
		}
	}

	public void removeReporter(IReporter pReporter) {
		reporter.removeReporter(pReporter);
	}

	protected void setReportingFlags(int reportingFlags) {
		this.reportingFlags = reportingFlags;
	}

	/**
	 * Clears the listeners after the base stop, so a later registerListener starts the monitor
	 * again.
	 */
	public void stop() {
		super.stop();
		synchronized (lock) {
			listeners.clear();
		}
	}

	public void unregisterListener(ISmartcardPoolMonitorListener listener) {
		Log.debug("{} unregister listener {}", getLogPrefix(), listener); //$NON-NLS-1$
		// List.remove drops only the first occurrence of a duplicate. The nested stop re-enters
		// lock on the same thread, which Java monitors allow.
		synchronized (lock) {
			listeners.remove(listener);
			if (listeners.isEmpty()) {
				stop();
			}
		}
	}
}
