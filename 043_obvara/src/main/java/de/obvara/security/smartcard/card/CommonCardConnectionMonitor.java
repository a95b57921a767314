package de.obvara.security.smartcard.card;

import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link CardSystemMonitor} that can connect cards: {@link #connect(ICard)} connects shared and
 * reports the outcome to {@link #onConnected(ICardConnection)} or
 * {@link #onConnectionFailed(ICard, TaskFailed)} on the event thread.
 */
public class CommonCardConnectionMonitor extends CardSystemMonitor {

	private static final Logger Log = LoggerFactory
			.getLogger(CommonCardConnectionMonitor.class);

	/** Delay of {@link #connectLater(ICard)} in ms. */
	private static final long RECONNECT_DELAY = 1000;

	/**
	 * One daemon thread is shared by all monitors, so a pending reconnect never keeps the JVM
	 * running on its own.
	 */
	private static final ScheduledExecutorService SCHEDULER = Executors
			.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "card connect scheduler"); //$NON-NLS-1$
				t.setDaemon(true);
				return t;
			});

	public CommonCardConnectionMonitor(ICardSystem cardSystem) {
		super(cardSystem);
	}

	/**
	 * Connects the card shared, asynchronously.
	 */
	protected void connect(final ICard card) {
		// Stopped monitors, null cards and removed or unusable cards are dropped silently, and no
		// callback fires.
		if (!isStarted() || card == null || card.getState().isInvalid()) {
			return;
		}
		Log.debug("connect {}", card); //$NON-NLS-1$
		CardTools.connectShared(card, new ITaskCallback<ICardConnection>() {
			@Override
			public void failed(final TaskFailed failed) {
				// Both outcomes are handed to submit so the handlers run on the event thread, not
				// on the worker that connected.
				submit(new Runnable() {
					@Override
					public void run() {
						onConnectionFailed(card, failed);
					}
				});
			}

			@Override
			public void finished(final ICardConnection connection) {
				submit(new Runnable() {
					@Override
					public void run() {
						// The monitor may have stopped while connecting; nobody else will take
						// this connection, so it is closed here.
						if (!isStarted()) {
							try {
								connection.close(0);
							} catch (CardException e) {
								// ignore
							}
							return;
						}
						onConnected(connection);
					}
				});
			}
		});
	}

	/**
	 * Connects the card after a short delay, e.g. after a transient failure.
	 */
	public void connectLater(final ICard card) {
		SCHEDULER.schedule(new Runnable() {
			@Override
			public void run() {
				// This goes through connect again, so the started and card-state checks are
				// repeated after the delay.
				connect(card);
			}
		}, RECONNECT_DELAY, TimeUnit.MILLISECONDS);
	}

	/**
	 * A connection was made; the default closes it again.
	 */
	protected void onConnected(ICardConnection connection) {
		try {
			// Mode 0 leaves the card as it is. A subclass that keeps the connection must override
			// this without calling super.
			connection.close(0);
		} catch (CardException e) {
			// ignore
		}
	}

	/**
	 * A connect failed; the default logs it.
	 */
	protected void onConnectionFailed(ICard card, TaskFailed failed) {
		// Logs the cause's message if there is one, else the TaskFailed itself.
		Log.debug("connect {} failed ({})", card, failed.getCause() == null ? failed //$NON-NLS-1$
				: failed.getCause().getMessage());
	}
}
