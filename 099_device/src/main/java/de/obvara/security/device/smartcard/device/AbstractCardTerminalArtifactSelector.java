package de.obvara.security.device.smartcard.device;

import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.AbstractFutureTask;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskExecutionException;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCardTerminalArtifactSelector<A> extends
		AbstractFutureTask<A> implements IElementConfigurable {

	final static private Logger Log = LoggerFactory
			.getLogger(AbstractCardTerminalArtifactSelector.class);

	private final SmartcardDevice device;

	/**
	 * The shown code never changes this field, so getRetries returns 0 here.
	 */
	private int retries = 0;

	public AbstractCardTerminalArtifactSelector(SmartcardDevice device) {
		super();
		this.device = device;
	}

	@Override
	protected A compute() throws Exception {
		// The result arrives later through setResult; the value returned here is ignored.
		tryConnect();
		return null;
	}

	/**
	 * {@inheritDoc}.
	 * <p>
	 * This implementation does nothing.
	 * 
	 * @see de.obvara.tools.infoset.IElementConfigurable#configure(de.obvara.tools.infoset.IElement)
	 */
	public void configure(IElement configArgs) throws ConfigurationException {
		// allow subclasses to configure
	}

	/**
	 * The artifact to start with before anything is selected.
	 * 
	 * @return The default artifact.
	 */
	protected A createCardArtifactDefault() {
		// allow subclasses to create
		return null;
	}

	/**
	 * @return The cached artifact.
	 * <p>
	 * This implementation returns null.
	 */
	protected A getCachedArtifact() {
		// allow subclasses to use cache
		return null;
	}

	protected SmartcardDevice getDevice() {
		return device;
	}

	/**
	 * The artifact to use if a {@link CardApplicationException} occurs.
	 * 
	 * @param exception
	 *            The {@link CardApplicationException} triggering the call
	 * 
	 * @return The artifact to use if a {@link CardApplicationException} occurs
	 */
	protected A getFailedArtifact(CardApplicationException exception) {
		return null;
	}

	protected int getRetries() {
		return retries;
	}

	/**
	 * This implementation returns false.
	 * 
	 * @return true, if an artifact has been cached.
	 */
	protected boolean isArtifactCached() {
		// allow subclasses to use cache
		return false;
	}

	/**
	 * {@inheritDoc}.
	 * <p>
	 * This implementation executes asynchronously.
	 */
	@Override
	public boolean isAsynch() {
		return true;
	}

	/**
	 * The connection {@link ICardConnection} is established. Continue with
	 * processing the result by extracting required artifacts.
	 * 
	 * @param connection
	 *            The card connection to use for processing.
	 */
	protected void onConnected(ICardConnection connection) {
		Log.debug("{} {} established", getLabel(), connection); //$NON-NLS-1$
		ICard card = connection.getCard();
		A result = createCardArtifactDefault();
		try {
			if (!isCancelled()) {
				result = selectCardArtifacts(connection);
			}
			// The connection is closed even after cancellation, and the retry count of the card is
			// reset only after a successful close.
			connection.close(0);
			CardTools.resetRetry(card);
		} catch (Exception e) {
			boolean retry = CardTools.isRetry(card, e, 2);
			if (retry) {
				Log.info("{} {} select artifacts failed ({}), retry", //$NON-NLS-1$
						new Object[] { getLabel(), connection,
								ExceptionTools.getMessage(e) });
				// A retry closes this connection and returns before setResult; the new
				// attempt completes the future.
				try {
					connection.close(1);
				} catch (Exception e1) {
					// ignore
				}
				tryConnect();
				return;
			}
			Log.warn("{} {} select artifacts failed", //$NON-NLS-1$
					new Object[] { getLabel(), connection, e });
			// Any failure is turned into a CardApplicationException so subclasses can build a
			// failure artifact from it.
			result = getFailedArtifact(CardApplicationException.create(e));
			try {
				connection.close(1);
			} catch (Exception e1) {
				// ignore
			}
		}
		setResult(result);
	}

	/**
	 * The connection attempt to the card failed.
	 * 
	 * @param card
	 *            The {@link ICard} the throwable is related to.
	 * @param t
	 *            The throwable to process.
	 */
	protected void onConnectionFailed(ICard card, Throwable t) {
		// The card may be null here when no card was found after a failed direct connect.
		boolean retry = CardTools.isRetry(card, t, 2);
		if (retry) {
			Log.info("{} {} connect failed ({}), retry", //$NON-NLS-1$
					new Object[] { getLabel(), card,
							ExceptionTools.getMessage(t) });
			tryConnect();
			return;
		}
		Log.info("{} {} connect failed", new Object[] { getLabel(), card, t }); //$NON-NLS-1$
		setResult(getFailedArtifact(CardApplicationException.create(t)));
	}

	/**
	 * The connection attempt failed.
	 * 
	 * @param exception
	 *            The failure to process.
	 */
	protected void onConnectionFailed(TaskFailed exception) {
		if (exception.isCancellation()) {
			cancel(false);
			return;
		}
		Throwable e = exception.getCause();
		ICard card = getDevice().getCard();
		onConnectionFailed(card, e);
	}

	/**
	 * This {@link AbstractCardTerminalArtifactSelector} successfully
	 * established an {@link ICardConnection}. Select the requested artifacts
	 * from the card.
	 * 
	 * @param connection
	 *            A fresh {@link ICardConnection} to the card.
	 * 
	 * @return The artifact requested from the card.
	 * @throws CardApplicationException
	 */
	abstract protected A selectCardArtifacts(ICardConnection connection)
			throws CardApplicationException;

	/**
	 * Try to connect to the card terminal of the device. On success call
	 * {@link #onConnected(ICardConnection)} on error call
	 * {@link #onConnectionFailed(TaskFailed)}
	 * <p>
	 * For every card operation that can fail temporally the actual card state
	 * should be checked again after a failure. This is usually done using an
	 * asynch execution / Executor service.
	 */
	protected void tryConnect() {
		try {
			// Checked on every retry as well, since retries come back through this method.
			if (isCancelled()) {
				// this future will not complete by itself anymore
				return;
			}
			// A cached artifact completes the task without touching the terminal.
			if (isArtifactCached()) {
				setResult(getCachedArtifact());
				return;
			}
			ICardTerminal cardTerminal = getDevice().getCardTerminal();
			if (cardTerminal == null || cardTerminal.getState().isInvalid()) {
				setResult(null);
				return;
			}
			try {
				Log.trace("{} connect {}", getLabel(), cardTerminal);
				// A direct connect to the terminal comes first; a transacted card connect is only
				// the fallback.
				ICardConnection connection = cardTerminal.connectDirect();
				onConnected(connection);
				return;
			} catch (Exception e) {
				// direct connect failed, try a transacted connect if a card
				// is present
				Log.trace("{} connect {} failed ({})", getLabel(),
						cardTerminal, ExceptionTools.getMessage(e));
				// The transacted fallback needs a valid card; without one the direct connect
				// failure is reported.
				ICard card = cardTerminal.getCard();
				if (card == null || card.getState().isInvalid()) {
					onConnectionFailed(null, e);
					return;
				}
				Log.trace("{} connect {} instead", getLabel(), card);
				CardTools.connectTransacted(card, new ITaskCallback<ICardConnection>() {

					@Override
					public void failed(TaskFailed exception) {
						onConnectionFailed(exception);
					}

					@Override
					public void finished(ICardConnection connection) {
						onConnected(connection);
					}

				});
			}
		} catch (Exception e) {
			// for all not expected errors: stop retrying
			onConnectionFailed(new TaskExecutionException(e));
		}
	}
}
