package de.obvara.security.smartcard.card;

import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects every inserted card and hands the connection (or the failure) to the registered
 * listeners; with closeConnection the connection is closed once they return.
 */
public class CardConnectionMonitor extends CommonCardConnectionMonitor {

	/**
	 * Guarded by lock, like every access below; callbacks iterate over a copy.
	 */
	private final List<ITaskCallback<ICardConnection>> connectionListeners = new ArrayList<ITaskCallback<ICardConnection>>();

	private boolean closeConnection;

	public CardConnectionMonitor(ICardSystem cardSystem) {
		super(cardSystem);
	}

	public void addCardConnectionListener(ITaskCallback<ICardConnection> listener) {
		synchronized (lock) {
			connectionListeners.add(listener);
		}
	}

	protected List<ITaskCallback<ICardConnection>> getCardConnectionListeners() {
		synchronized (lock) {
			return new ArrayList<ITaskCallback<ICardConnection>>(connectionListeners);
		}
	}

	public boolean isCloseConnection() {
		return closeConnection;
	}

	@Override
	protected void onCardInserted(ICard card) {
		super.onCardInserted(card);
		// The superclass handling runs before the connection attempt starts.
		connect(card);
	}

	@Override
	protected void onConnected(ICardConnection connection) {
		// The finally block closes the connection even when a listener throws. With
		// closeConnection set, listeners must not keep the connection beyond finished().
		try {
			for (ITaskCallback<ICardConnection> l : getCardConnectionListeners()) {
				l.finished(connection);
			}
		} finally {
			if (closeConnection) {
				try {
					connection.close(0);
				} catch (CardException e) {
					// ignore
				}
			}
		}
	}

	@Override
	protected void onConnectionFailed(ICard card, TaskFailed failed) {
		super.onConnectionFailed(card, failed);
		for (ITaskCallback<ICardConnection> l : getCardConnectionListeners()) {
			l.failed(failed);
		}
	}

	public void removeCardConnectionListener(ITaskCallback<ICardConnection> listener) {
		synchronized (lock) {
			connectionListeners.remove(listener);
		}
	}

	public void setCloseConnection(boolean closeConnection) {
		this.closeConnection = closeConnection;
	}
}
