package de.obvara.security.device.smartcard.device;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.AbstractFutureTask;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskExecutionException;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.AliasMessage;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.notice.NoticeTools;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.state.AtomicState;
import de.obvara.tools.string.StringTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract implementation of a {@link Task} to read a related piece of
 * information from specific card artifacts and adapt the device state
 * accordingly.
 * 
 * @param <A>
 *            The type of the artefacts managed with this selector
 */
public abstract class AbstractCardArtifactSelector<A> extends
		AbstractFutureTask<A> implements IElementConfigurable {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	final static protected Logger Log = LoggerFactory
			.getLogger(AbstractCardArtifactSelector.class);

	public final static String ATR_CARDSERIALNUMBER = "cardSerialNumber";

	private static final String CFG_CARD_APPLICATION_TYPE = "cardApplicationType";
	/**
	 * The expected serial number of the card.
	 */
	private static final String CFG_CARD_SERIAL_NUMBER = "cardFilterProperties.serialNumber";

	private static final INotice NOTICE_CONNECT = new Notice(
			INotice.SEVERITY_INFO,
			false,
			new AliasMessage(
					NoticeTools.getActivityCode("connect", null), //$NON-NLS-1$
					Msg.getMessage("AbstractCardArtifactSelector.StateConnect"))); //$NON-NLS-1$ //$NON-NLS-2$

	private static final INotice NOTICE_READ = new Notice(
			INotice.SEVERITY_INFO,
			false,
			new AliasMessage(
					NoticeTools.getActivityCode("readCard", null), //$NON-NLS-1$
					Msg.getMessage("AbstractCardArtifactSelector.StateRead"))); //$NON-NLS-1$ //$NON-NLS-2$

	private static final INotice NOTICE_CARD_IDENTIFIED = new Notice(
			INotice.SEVERITY_INFO,
			false,
			new AliasMessage(
					NoticeTools.getActivityCode("readArtifacts", null), //$NON-NLS-1$
					Msg.getMessage("AbstractCardArtifactSelector.StateCardIdentified"))); //$NON-NLS-1$ //$NON-NLS-2$

	private final SmartcardDevice device;

	/**
	 * The card application type to use with this artefact selector.
	 */
	private Class<? extends ICardApplication> cardApplicationType;

	/**
	 * The serial number a card must have to be valid for this selector.
	 */
	private String cardSerialNumber;

	public AbstractCardArtifactSelector(SmartcardDevice device) {
		super();
		this.device = device;
	}

	/**
	 * Check if the card connected by the {@link ICardConnection} is valid for
	 * this artifact selector.
	 * <p>
	 * This implementation stores the serial number of the card in the device
	 * and compares it to the expected serial number, if any.
	 * 
	 * @param product
	 * @param connection
	 * 
	 * @return true, if no serial number is expected or the card matches it.
	 * @throws Exception
	 */
	protected boolean checkCardSerialNumber(ICardProduct product,
			ICardConnection connection) throws Exception {
		ICardStateApplication app = product
				.createCardApplication(connection,
						ICardStateApplication.class);
		// The serial number is published on the device before any comparison, so it is set even
		// when the card is later rejected.
		String serialNumber = app.getSerialNumber();
		getDevice().setValue(ATR_CARDSERIALNUMBER, serialNumber);
		// An empty or null expected serial number accepts every card; the setter stores blanks as
		// null.
		if (StringTools.isEmpty(getCardSerialNumber())) {
			// no specific requirements
			return true;
		}
		// Matching is left to the card application, so it need not be plain string equality with
		// the read number.
		boolean match = app.matchSerialNumber(getCardSerialNumber());
		if (!match) {
			Log.debug(
					"{} expected card serial number '{}', but found number '{}'", //$NON-NLS-1$
					new Object[] { getLabel(), cardSerialNumber,
							app.getSerialNumber() });
		}
		return match;
	}

	@Override
	protected A compute() throws Exception {
		// The result is delivered later through setResult from the connection callbacks, so the
		// value returned here is ignored.
		tryFetch();
		return null;
	}

	@Override
	public void configure(IElement configArgs) throws ConfigurationException {
		String cardApplicationName = ElementTools.getString(configArgs,
				CFG_CARD_APPLICATION_TYPE, null);
		if (!StringTools.isEmpty(cardApplicationName)) {
			// Only a non-empty type name replaces the card application type; otherwise a value set
			// through the setter is kept.
			try {
				this.cardApplicationType = ClassTools.createClass(
						cardApplicationName, ICardApplication.class, null);
			} catch (ObjectCreationException e) {
				Log.error("{} can't load ICardApplication {}", //$NON-NLS-1$
						getLabel(), cardApplicationName);
				throw new ConfigurationException(e.getLocalizedMessage(), e);
			}
		}
		// The serial number is read from the device configuration, not from the arguments passed
		// in; an absent path keeps the current value.
		configArgs = getDevice().getConfiguration();
		this.cardSerialNumber = ElementTools.getPathString(configArgs,
				CFG_CARD_SERIAL_NUMBER, this.cardSerialNumber);
	}

	abstract protected A createCardArtifactDefault();

	public Class<? extends ICardApplication> getCardApplicationType() {
		return cardApplicationType;
	}

	/**
	 * @return The expected serial number of the card used with this
	 *         {@link AbstractCardArtifactSelector}.
	 */
	public String getCardSerialNumber() {
		return cardSerialNumber;
	}

	protected SmartcardDevice getDevice() {
		return device;
	}

	/**
	 * The artifact to use if something fails.
	 * 
	 * @return The artifact to use if something fails.
	 */
	protected A getFailedArtifact() {
		return createCardArtifactDefault();
	}

	/**
	 * The target attribute of the selected artifacts, used to build the codes
	 * of failure notices.
	 * 
	 * @return The target attribute of the selected artifacts
	 */
	protected abstract String getTargetAttribute();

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
	 * processing the result by extracting the artifacts.
	 * 
	 * @param connection
	 *            The card connection to use for processing.
	 */
	protected void onConnected(ICardConnection connection) {
		Log.debug("{} {} established", getLabel(), connection); //$NON-NLS-1$
		connection.getCardTerminal();
		ICard card = connection.getCard();
		// The connect notice is swapped for the read notice; both read notices are removed again
		// in the finally block on every path.
		getDevice().removeNotice(NOTICE_CONNECT);
		getDevice().addNotice(NOTICE_READ);
		// Starts as the default artifact so that cancellation, a serial mismatch and the reset or
		// unavailable cases all deliver it.
		A result = createCardArtifactDefault();
		try {
			try {
				if (!isCancelled()) {
					ICardProduct product = CardProductTools
							.getCardProduct(connection);
					getDevice().addNotice(NOTICE_CARD_IDENTIFIED);
					// A serial mismatch is reported as a blocking notice and ends without retry,
					// delivering the default artifact.
					boolean cardOk = checkCardSerialNumber(product, connection);
					if (!cardOk) {
						IMessage msg = Msg
								.getMessage("AbstractCardArtifactSelector.CardSerialNumberMismatch"); //$NON-NLS-1$
						String code = "device.cardSerialMismatch"; //$NON-NLS-1$
						Log.debug("{} {}", getLabel(), msg.getString()); //$NON-NLS-1$
						Notice notice = new Notice(INotice.SEVERITY_ERROR, true,
								new AliasMessage(code, msg));
						NoticeTools.setNotice(getDevice(), notice);
						// non recoverable
					} else {
						result = selectCardArtifacts(product, connection);
					}
				}
			} catch (Exception e) {
				// transient failures are retried silently, without a result
				boolean retry = CardTools.isRetry(card, e, 2);
				if (retry) {
					Log.debug("{} {} select artifacts failed ({}), retry", //$NON-NLS-1$
							new Object[] { getLabel(), connection,
									ExceptionTools.getMessage(e) });
					// The retry returns before setResult, so the retried fetch alone completes
					// this future; the finally block still closes this connection.
					tryFetch();
					return;
				}
				// Rethrown failures are sorted by the outer catches, most specific first;
				// CardApplicationException must stay after its subclasses.
				throw e;
			}
		} catch (CardApplicationNotSupported e) {
			IMessage msg = Msg
					.getMessage("AbstractCardArtifactSelector.CardApplicationNotSupported"); //$NON-NLS-1$
			String code = NoticeTools.getActivityCode(
					AtomicState.FAILED.getId(), getTargetAttribute());
			Notice notice = new Notice(INotice.SEVERITY_ERROR, true, code,
					msg.getString(), new Object[] { e });
			Log.debug("{} {}", getLabel(), msg.getString()); //$NON-NLS-1$
			NoticeTools.setNotice(getDevice(), notice);
			// non recoverable
		} catch (CardApplicationCardReset e) {
			// keep the default result
		} catch (CardApplicationCardUnavailable e) {
			// keep the default result
		} catch (CardApplicationException e) {
			// A notice is only raised when the exception carries a message to show.
			if (e.getLocalizedMessage() != null) {
				IMessage msg = Msg
						.getMessage(
								"AbstractCardArtifactSelector.CardApplicationException", e.getLocalizedMessage()); //$NON-NLS-1$
				String code = NoticeTools.getActivityCode(
						AtomicState.FAILED.getId(), getTargetAttribute());
				Notice notice = new Notice(INotice.SEVERITY_ERROR, true, code,
						msg.getString(), new Object[] { e });
				NoticeTools.setNotice(getDevice(), notice);
				Log.warn("{} {} select artifacts failed - {}", new Object[] { //$NON-NLS-1$
						getLabel(), connection, msg.getString() });
			} else {
				Log.warn(
						"{} {} select artifacts failed", new Object[] { //$NON-NLS-1$
								getLabel(), connection, e });
			}
		} catch (Exception e) {
			// for all not expected errors: stop retrying
			IMessage msg = Msg
					.getMessage("AbstractCardArtifactSelector.ErrorReadingArtifacts"); //$NON-NLS-1$
			String code = NoticeTools.getActivityCode(
					AtomicState.FAILED.getId(), getTargetAttribute());
			Notice notice = new Notice(INotice.SEVERITY_ERROR, true, code,
					msg.getString(), new Object[] { e });
			NoticeTools.setNotice(getDevice(), notice);
			Log.warn(
					"{} {} select artifacts failed", //$NON-NLS-1$
					new Object[] { getLabel(), connection, e });
		} finally {
			getDevice().removeNotice(NOTICE_CARD_IDENTIFIED);
			getDevice().removeNotice(NOTICE_READ);
			try {
				// Close errors are swallowed so that setResult below is always reached.
				connection.close(0);
			} catch (CardException e) {
				// ignore this for now
			}
		}
		setResult(result);
	}

	/**
	 * The connection attempt failed.
	 * 
	 * @param exception
	 *            The failure to process.
	 */
	protected void onConnectionFailed(TaskFailed exception) {
		getDevice().removeNotice(NOTICE_CONNECT);
		// A cancelled connect cancels this task without a result or notice.
		if (exception.isCancellation()) {
			cancel(false);
			return;
		}
		Throwable e = exception.getCause();
		ICard card = getDevice().getCard();
		// Without a card in the device no retry is tried and the failure is reported directly.
		if (card != null) {
			boolean retry = CardTools.isRetry(card, exception, 2);
			if (retry) {
				Log.info("{} connect {} failed ({}), retry", new Object[] { //$NON-NLS-1$
						getLabel(), card, ExceptionTools.getMessage(e) });
				tryFetch();
				return;
			}
		}
		Log.warn("{} connect {} failed", new Object[] { getLabel(), card, e }); //$NON-NLS-1$
		String code = NoticeTools.getActivityCode(AtomicState.FAILED.getId(),
				getTargetAttribute());
		IMessage msg = Msg
				.getMessage("AbstractCardArtifactSelector.ErrorReadingArtifacts"); //$NON-NLS-1$
		Notice notice = new Notice(INotice.SEVERITY_ERROR, true, code,
				msg.getString(), new Object[] { e });
		NoticeTools.setNotice(getDevice(), notice);
		// Unlike onConnected, a failed connect delivers getFailedArtifact, which by default is the
		// same default artifact.
		setResult(getFailedArtifact());
	}

	/**
	 * This selector successfully established an {@link ICardConnection}.
	 * Select the requested artifacts from the card.
	 * 
	 * @param product
	 *            The identified product of the card
	 * @param connection
	 *            A fresh {@link ICardConnection} to the card.
	 * 
	 * @return The artifact requested from the card.
	 * @throws CardApplicationException
	 */
	abstract protected A selectCardArtifacts(ICardProduct product,
			ICardConnection connection) throws CardApplicationException;

	public void setCardApplicationType(
			Class<? extends ICardApplication> cardApplicationType) {
		this.cardApplicationType = cardApplicationType;
	}

	/**
	 * @param pCardSerialNumber
	 *            The expected serial number of the card used with this
	 *            {@link AbstractCardArtifactSelector}.
	 */
	public void setCardSerialNumber(String pCardSerialNumber) {
		// Blank input clears the requirement, so checkCardSerialNumber accepts any card.
		if (StringTools.isEmpty(pCardSerialNumber)) {
			this.cardSerialNumber = null;
		} else {
			this.cardSerialNumber = pCardSerialNumber.trim();
		}
	}

	/**
	 * Try to connect to the current card of the device. On success call
	 * {@link #onConnected(ICardConnection)} on error call
	 * {@link #onConnectionFailed(TaskFailed)}
	 * <p>
	 * For every card operation that can fail transiently the actual card state
	 * should be checked again after a failure. This is usually done using an
	 * asynch execution / Executor service.
	 */
	protected void tryConnect() {
		try {
			ICard card = getDevice().getCard();
			// A missing or invalid card completes the task with null, not the default artifact.
			if (card == null || card.getState().isInvalid()) {
				setResult(null);
				return;
			}
			Log.debug("{} {} connect", getLabel(), card); //$NON-NLS-1$
			getDevice().addNotice(NOTICE_CONNECT);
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
		} catch (Exception e) {
			// for all not expected errors: stop retrying
			onConnectionFailed(new TaskExecutionException(e));
		}
	}

	protected void tryFetch() {
		// Checked before each attempt, including retries, so a cancelled task stops retrying.
		if (isCancelled()) {
			// this future will not complete by itself anymore
			return;
		}
		if (!tryLookup()) {
			tryConnect();
		}
	}

	/**
	 * Try to lookup the artefact (in a cache). On success call
	 * {@link #setResult(Object)} (or superclass method) with the result.
	 * 
	 * @return true, if a lookup was successful.
	 */
	protected boolean tryLookup() {
		// The default has no cache, so tryFetch always connects.
		return false;
	}

}
