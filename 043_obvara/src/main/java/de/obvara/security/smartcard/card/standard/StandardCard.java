package de.obvara.security.smartcard.card.standard;

import de.obvara.security.smartcard.card.ATR;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardSharingViolation;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.EnumCardState;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import javax.smartcardio.Card;

/**
 * A card in a {@link StandardCardTerminal}. All connections share one javax.smartcardio
 * {@link Card}; it is disconnected when the last connection closes.
 */
public class StandardCard implements ICard {

	private final AttributeMap attributes = new AttributeMap();

	private final StandardCardTerminal terminal;

	private final List<StandardCardConnection> connections = new ArrayList<StandardCardConnection>();

	/**
	 * A fair binary semaphore: at most one transaction per card in this process, granted in
	 * request order. Connections release it, not necessarily from the thread that acquired it.
	 */
	private final Semaphore transactionLock = new Semaphore(1, true);

	/**
	 * Shared by all connections; null while no connection is open and after removal.
	 */
	private Card javaCard;

	private ATR atr;

	private volatile boolean removed;

	public StandardCard(StandardCardTerminal terminal) {
		this.terminal = terminal;
	}

	/**
	 * Connections call this on every use, so after a reset they get the new Card. When the card is
	 * not connected it throws, and map turns that into CardUnavailable.
	 */
	synchronized Card currentJavaCard() {
		if (javaCard == null) {
			throw new IllegalStateException("card not connected"); //$NON-NLS-1$
		}
		return javaCard;
	}

	void acquireTransaction() throws InterruptedException {
		transactionLock.acquire();
	}

	protected StandardCardConnection connect(int protocol, boolean exclusive)
			throws CardException {
		StandardCardConnection connection;
		synchronized (this) {
			// Removal is final for this object; a removed card can never be connected again.
			if (removed) {
				throw new CardUnavailable("card removed"); //$NON-NLS-1$
			}
			// An exclusive connect needs no other connection, and nothing can connect while an
			// exclusive connection exists.
			for (StandardCardConnection c : connections) {
				if (c.isExclusive() || exclusive) {
					throw new CardSharingViolation("card " + this + " is in use"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			try {
				// Only the first connection opens the Card with its protocol; later ones reuse it
				// whatever protocol they ask for.
				if (javaCard == null) {
					javaCard = terminal.getJavaTerminal().connect(
							SmartcardioTools.toProtocolName(protocol));
					atr = new ATR(javaCard.getATR().getBytes());
				}
			} catch (javax.smartcardio.CardException | RuntimeException e) {
				throw SmartcardioTools.map(e);
			}
			connection = new StandardCardConnection(terminal, this, javaCard,
					exclusive);
			// Registered under the lock so that onClosed and getState see it.
			connections.add(connection);
		}
		// listeners are told outside the lock
		terminal.fireCardEvent(this, getState());
		return connection;
	}

	@Override
	public ICardConnection connectExclusive(int protocol) throws CardException {
		return connect(protocol, true);
	}

	@Override
	public Future<ICardConnection> connectShared(final int protocol,
			final ITaskCallback<ICardConnection> callback) {
		// The future is completed first. If it was cancelled meanwhile, the new connection is
		// closed so the card does not stay connected.
		final CompletableFuture<ICardConnection> result = new CompletableFuture<ICardConnection>();
		SmartcardioTools.EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				try {
					StandardCardConnection connection = connect(protocol, false);
					if (result.complete(connection)) {
						if (callback != null) {
							callback.finished(connection);
						}
					} else {
						connection.close(0);
					}
				} catch (CardException e) {
					// A failure reaches the callback only if the future was not already cancelled.
					if (result.completeExceptionally(e) && callback != null) {
						callback.failed(new TaskFailed(e, false));
					}
				}
			}
		});
		return result;
	}

	/**
	 * The ATR; read with a short connection if no connection was made yet, null if that fails.
	 */
	@Override
	public synchronized ATR getAtr() {
		// Once read, the ATR is cached. A removed card returns the cached value or null.
		if (atr == null && !removed) {
			try {
				Card tmp = terminal.getJavaTerminal().connect("*"); //$NON-NLS-1$
				atr = new ATR(tmp.getATR().getBytes());
				if (connections.isEmpty()) {
					tmp.disconnect(false);
				} else {
					javaCard = tmp;
				}
			} catch (javax.smartcardio.CardException | RuntimeException e) {
				// Failure is not cached, so the next call tries again.
				return null;
			}
		}
		return atr;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public ICardTerminal getCardTerminal() {
		return terminal;
	}

	@Override
	public synchronized EnumCardState getState() {
		if (removed) {
			return EnumCardState.REMOVED;
		}
		// Exclusive wins over shared; with no connections the card is PRESENT.
		for (StandardCardConnection c : connections) {
			if (c.isExclusive()) {
				return EnumCardState.CONNECTED_EXCLUSIVE;
			}
		}
		return connections.isEmpty() ? EnumCardState.PRESENT
				: EnumCardState.CONNECTED_SHARED;
	}

	/**
	 * A contactless card has the PC/SC part 3 ATR: 3B 8n 80 01 ...
	 */
	@Override
	public boolean isContactless() {
		ATR tmp = getAtr();
		if (tmp == null) {
			return false;
		}
		byte[] b = tmp.getBytes();
		// For example, 3B 8F 80 01 passes; the low nibble of the second byte is not checked.
		return b.length >= 4 && (b[0] & 0xFF) == 0x3B && (b[1] & 0xF0) == 0x80
				&& (b[2] & 0xFF) == 0x80 && (b[3] & 0xFF) == 0x01;
	}

	void onClosed(StandardCardConnection connection, boolean reset)
			throws CardException {
		try {
			synchronized (this) {
				connections.remove(connection);
				// The Card is disconnected when the last connection closes, or on reset even if
				// others remain. Those others then fail through currentJavaCard.
				if (connections.isEmpty() || reset) {
					Card tmp = javaCard;
					javaCard = null;
					if (tmp != null) {
						try {
							tmp.disconnect(reset);
						} catch (javax.smartcardio.CardException | RuntimeException e) {
							// Disconnect errors on a removed card are ignored.
							if (!removed) {
								throw SmartcardioTools.map(e);
							}
						}
					}
				}
			}
		} finally {
			// Sent in finally, so listeners hear of the close even when disconnect fails, but not
			// for a removed card.
			if (!removed) {
				terminal.fireCardEvent(this, getState());
			}
		}
	}

	void releaseTransaction() {
		transactionLock.release();
	}

	/**
	 * Marks the card removed.
	 */
	synchronized void removed() {
		// Connections stay registered but fail on their next use, because the Card is dropped.
		removed = true;
		javaCard = null;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * Resets the card; all connections stay but the card is in its initial state.
	 */
	synchronized void reset() throws CardException {
		// Without an open Card there is nothing to reset.
		if (javaCard == null) {
			return;
		}
		try {
			javaCard.disconnect(true);
			// Connections keep working after this, since they fetch the new Card through
			// currentJavaCard.
			javaCard = terminal.getJavaTerminal().connect("*"); //$NON-NLS-1$
		} catch (javax.smartcardio.CardException | RuntimeException e) {
			throw SmartcardioTools.map(e);
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public String toString() {
		return "card in " + terminal.getName(); //$NON-NLS-1$
	}
}
