package de.obvara.security.smartcard.card;

import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Helpers to connect cards and to decide on retries after transient card failures.
 */
public class CardTools {

	/** The retry counter, kept per card. */
	private static final Attribute ATTR_RETRY = new Attribute("retry"); //$NON-NLS-1$

	/**
	 * Connect shared (any protocol), asynchronously.
	 */
	public static Future<ICardConnection> connectShared(ICard card,
			ITaskCallback<ICardConnection> callback) {
		return card.connectShared(ICard.PROTOCOL_ANY, callback);
	}

	/**
	 * Connect shared (any protocol) and wait at most timeout milliseconds.
	 */
	public static ICardConnection connectShared(ICard card, int timeout)
			throws CardException, TimeoutException, InterruptedException {
		Future<ICardConnection> f = card.connectShared(ICard.PROTOCOL_ANY, null);
		return waitFor(f, timeout);
	}

	/**
	 * Connect shared and begin a transaction, asynchronously. The callback gets the connection
	 * once the transaction holds.
	 */
	public static Future<ICardConnection> connectTransacted(ICard card,
			final ITaskCallback<ICardConnection> callback) {
		// The callback hears of a cancellation only if this cancel call actually cancelled the
		// future, not if it had already completed.
		final CompletableFuture<ICardConnection> result = new CompletableFuture<ICardConnection>() {
			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				boolean cancelled = super.cancel(mayInterruptIfRunning);
				if (cancelled && callback != null) {
					callback.failed(TaskFailed.createCancellation());
				}
				return cancelled;
			}
		};
		card.connectShared(ICard.PROTOCOL_ANY, new ITaskCallback<ICardConnection>() {
			@Override
			public void failed(TaskFailed failed) {
				// complete calls return false once the future is done or cancelled, so the
				// callback gets at most one outcome. The TaskFailed cause is unwrapped for the
				// future.
				if (result.completeExceptionally(failed.getCause() == null ? failed
						: failed.getCause()) && callback != null) {
					callback.failed(failed);
				}
			}

			@Override
			public void finished(final ICardConnection connection) {
				// The connection is handed out only once the transaction holds; if the transaction
				// fails, the connection is closed here.
				connection.beginTransaction(new ITaskCallback<Void>() {
					@Override
					public void failed(TaskFailed failed) {
						try {
							connection.close(0);
						} catch (CardException e) {
							// ignore secondary failure
						}
						if (result.completeExceptionally(failed.getCause() == null ? failed
								: failed.getCause()) && callback != null) {
							callback.failed(failed);
						}
					}

					@Override
					public void finished(Void v) {
						// complete fails if the future was cancelled meanwhile, for example by a
						// waitFor timeout. Nobody receives the connection then, so it is closed
						// here.
						if (result.complete(connection)) {
							if (callback != null) {
								callback.finished(connection);
							}
						} else {
							// cancelled meanwhile
							try {
								connection.close(0);
							} catch (CardException e) {
								// ignore
							}
						}
					}
				});
			}
		});
		return result;
	}

	/**
	 * Connect shared, begin a transaction and wait at most timeout milliseconds.
	 */
	public static ICardConnection connectTransacted(ICard card, int timeout)
			throws CardException, TimeoutException, InterruptedException {
		return waitFor(connectTransacted(card, null), timeout);
	}

	/**
	 * Decide whether an operation on card that failed with t should be tried again. Transient
	 * failures (card reset, sharing violation, timeout) are retried up to maxRetries times per
	 * card; the counter is reset with {@link #resetRetry(ICard)}. A null or invalid card is never
	 * retried.
	 */
	public static boolean isRetry(ICard card, Throwable t, int maxRetries) {
		if (card == null || card.getState().isInvalid()) {
			return false;
		}
		if (!isTransient(t)) {
			return false;
		}
		// Locking on the card keeps concurrent failures from losing counts. With maxRetries 2, the
		// calls return true (count 1), true (count 2), then false.
		synchronized (card) {
			Integer count = (Integer) card.getAttribute(ATTR_RETRY);
			int next = count == null ? 1 : count + 1;
			// Once over the limit, the counter is not raised any further; it stays at maxRetries
			// until resetRetry.
			if (next > maxRetries) {
				return false;
			}
			card.setAttribute(ATTR_RETRY, next);
			return true;
		}
	}

	/**
	 * A card reset, a sharing violation or a timeout anywhere in the cause chain is transient; a
	 * removed card or a cancellation is not.
	 */
	protected static boolean isTransient(Throwable t) {
		int depth = 0;
		// The depth cap of 20 ends the loop even on a cyclic cause chain.
		while (t != null && depth++ < 20) {
			// Levels are checked outermost first and the first decisive one wins, so a
			// cancellation wrapping a CardReset is not transient.
			if (t instanceof TaskFailed && ((TaskFailed) t).isCancellation()) {
				return false;
			}
			if (t instanceof CardUnavailable) {
				return false;
			}
			if (t instanceof CardReset || t instanceof CardSharingViolation
					|| t instanceof TimeoutException) {
				return true;
			}
			if (t instanceof CardApplicationCardReset) {
				return true;
			}
			t = t.getCause();
		}
		return false;
	}

	public static void resetRetry(ICard card) {
		if (card != null) {
			// Clears the per-card counter that isRetry increments.
			card.setAttribute(ATTR_RETRY, null);
		}
	}

	protected static ICardConnection waitFor(Future<ICardConnection> f,
			int timeout) throws CardException, TimeoutException,
			InterruptedException {
		try {
			// A timeout of 0 or below waits without limit.
			if (timeout <= 0) {
				return f.get();
			}
			return f.get(timeout, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			// Cancelling on timeout makes connectTransacted close a connection that arrives later.
			f.cancel(true);
			throw e;
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			// One TaskFailed level is unwrapped so that CardReset and similar types reach the
			// caller as themselves; any other cause is wrapped in a CardException.
			if (cause instanceof TaskFailed && cause.getCause() != null) {
				cause = cause.getCause();
			}
			if (cause instanceof CardException) {
				throw (CardException) cause;
			}
			throw new CardException(cause);
		}
	}

	private CardTools() {
	}
}
