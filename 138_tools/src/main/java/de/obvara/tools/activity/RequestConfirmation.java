package de.obvara.tools.activity;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.concurrent.ExecutionException;

/**
 * A request asking the user to choose one of some options (OK, Cancel, Yes,
 * No; see <code>OPTION_*</code>); the answer is the chosen option. Without a
 * handler the request is answered with the default option.
 * <p>
 * The static methods create, enter and (if blocking) wait for typical
 * requests.
 * 
 * @param <P>
 *            the type of the parent activity
 */
public class RequestConfirmation<P extends IActivity<?>> extends
		Requester<Integer, P> {

	private static final ILogger Log = LogTools
			.getLogger(RequestConfirmation.class);

	private static final IMessageBundle Messages = MessageTools
			.getMessageBundle(RequestConfirmation.class);

	/**
	 * The values are not in display order; the OPTIONS_* arrays give the order, their first entry
	 * being the default of a new request.
	 */
	public static final int OPTION_CANCEL = 1;

	public static final int OPTION_NO = 3;

	public static final int OPTION_OK = 0;

	public static final int OPTION_YES = 2;

	/**
	 * The constructor copies its array, so a request keeps its options if one of these arrays is
	 * changed later.
	 */
	public static final int[] OPTIONS_CANCEL = { OPTION_CANCEL };

	public static final int[] OPTIONS_OK = { OPTION_OK };

	public static final int[] OPTIONS_OK_CANCEL = { OPTION_OK, OPTION_CANCEL };

	public static final int[] OPTIONS_YES_NO = { OPTION_YES, OPTION_NO };

	public static final int[] OPTIONS_YES_NO_CANCEL = { OPTION_YES, OPTION_NO,
			OPTION_CANCEL };

	/**
	 * The label of <code>option</code>.
	 * 
	 * @return the label
	 */
	public static IMessage getOptionLabel(int option) {
		switch (option) {
		case OPTION_OK:
			return Messages.getMessage("RequestConfirmation.ok"); //$NON-NLS-1$
		case OPTION_CANCEL:
			return Messages.getMessage("RequestConfirmation.cancel"); //$NON-NLS-1$
		case OPTION_YES:
			return Messages.getMessage("RequestConfirmation.yes"); //$NON-NLS-1$
		case OPTION_NO:
			return Messages.getMessage("RequestConfirmation.no"); //$NON-NLS-1$
		default:
			// Any value besides the four options is rejected.
			throw new IllegalArgumentException("unknown option " + option); //$NON-NLS-1$
		}
	}

	/**
	 * Show a message without waiting for the user.
	 * 
	 * @param severity
	 *            see {@link Requester#SEVERITY_INFO} etc.
	 * @return the request
	 */
	public static RequestConfirmation<IActivity<?>> prompt(
			IActivity<?> parent, IMessage title, IMessage message, int severity) {
		RequestConfirmation<IActivity<?>> request = create(parent, title,
				message, OPTIONS_OK, OPTION_OK);
		request.setSeverity(severity);
		// Not blocking: prompt returns the request at once instead of an answer.
		request.setBlock(false);
		request.enter();
		return request;
	}

	/**
	 * Show a message and wait until the user acknowledged it.
	 * 
	 * @param severity
	 *            see {@link Requester#SEVERITY_INFO} etc.
	 * @return the chosen option ({@link #OPTION_OK} or {@link #OPTION_CANCEL})
	 */
	public static int requestAcknowledge(IActivity<?> parent, IMessage title,
			IMessage message, int severity) {
		return requestAcknowledge(parent, title, message, severity, null, null);
	}

	/**
	 * Show a message with a toggle (e.g. {@link Requester#TOGGLE_MESSAGE}) and
	 * wait until the user acknowledged it.
	 * 
	 * @param severity
	 *            see {@link Requester#SEVERITY_INFO} etc.
	 * @return the chosen option ({@link #OPTION_OK} or {@link #OPTION_CANCEL})
	 */
	public static int requestAcknowledge(IActivity<?> parent, IMessage title,
			IMessage message, int severity, IMessage toggleMessage,
			IValueHolder toggleValue) {
		RequestConfirmation<IActivity<?>> request = create(parent, title,
				message, OPTIONS_OK, OPTION_OK);
		request.setSeverity(severity);
		request.setToggle(toggleMessage, toggleValue);
		// Cancelled, failed or unanswered gives OPTION_CANCEL although only OK is offered.
		return request.requestOption(OPTION_CANCEL);
	}

	/**
	 * Ask the user to confirm (OK or Cancel) and wait for the answer.
	 * 
	 * @param defaultOption
	 *            the preselected option, <code>null</code> for
	 *            {@link #OPTION_OK}
	 * @return {@link #OPTION_OK} or {@link #OPTION_CANCEL}
	 */
	public static int requestConfirm(IActivity<?> parent, IMessage title,
			IMessage message, Integer defaultOption) {
		return requestConfirm(parent, title, message, defaultOption, null, null);
	}

	/**
	 * Ask the user to confirm (OK or Cancel), showing a toggle, and wait for
	 * the answer.
	 * 
	 * @param defaultOption
	 *            the preselected option, <code>null</code> for
	 *            {@link #OPTION_OK}
	 * @return {@link #OPTION_OK} or {@link #OPTION_CANCEL}
	 */
	public static int requestConfirm(IActivity<?> parent, IMessage title,
			IMessage message, Integer defaultOption, IMessage toggleMessage,
			IValueHolder toggleValue) {
		RequestConfirmation<IActivity<?>> request = create(parent, title,
				message, OPTIONS_OK_CANCEL, defaultOption == null ? OPTION_OK
						: defaultOption.intValue());
		request.setSeverity(SEVERITY_WARNING);
		request.setToggle(toggleMessage, toggleValue);
		return request.requestOption(OPTION_CANCEL);
	}

	/**
	 * Ask a yes/no question and wait for the answer.
	 * 
	 * @return {@link #OPTION_YES} or {@link #OPTION_NO}
	 */
	public static int requestYesNo(IActivity<?> parent, IMessage title,
			IMessage message, int defaultOption) {
		RequestConfirmation<IActivity<?>> request = create(parent, title,
				message, OPTIONS_YES_NO, defaultOption);
		request.setSeverity(SEVERITY_WARNING);
		// Without a cancel option, a cancelled or failed question counts as No.
		return request.requestOption(OPTION_NO);
	}

	/**
	 * Ask a yes/no question that may be cancelled and wait for the answer.
	 * 
	 * @return {@link #OPTION_YES}, {@link #OPTION_NO} or
	 *         {@link #OPTION_CANCEL}
	 */
	public static int requestYesNoCancel(IActivity<?> parent, IMessage title,
			IMessage message, int defaultOption) {
		RequestConfirmation<IActivity<?>> request = create(parent, title,
				message, OPTIONS_YES_NO_CANCEL, defaultOption);
		request.setSeverity(SEVERITY_WARNING);
		return request.requestOption(OPTION_CANCEL);
	}

	private static RequestConfirmation<IActivity<?>> create(
			IActivity<?> parent, IMessage title, IMessage message,
			int[] options, int defaultOption) {
		RequestConfirmation<IActivity<?>> request = new RequestConfirmation<>(
				parent, options);
		request.setTitle(title);
		request.setMessage(message);
		request.setDefaultOption(defaultOption);
		// Every request created by the static methods is modal.
		request.setModal(true);
		return request;
	}

	private int defaultOption;

	private final int[] options;

	/**
	 * A request with the option OK.
	 */
	public RequestConfirmation(P parent) {
		this(parent, OPTIONS_OK);
	}

	/**
	 * A request with <code>options</code> (see <code>OPTIONS_*</code>); the
	 * first is the default option.
	 */
	public RequestConfirmation(P parent, int[] options) {
		super(parent);
		if (options == null || options.length == 0) {
			throw new IllegalArgumentException("no options"); //$NON-NLS-1$
		}
		// Copied, so the caller's array can change without affecting the request, and getOptions
		// hands out copies.
		this.options = options.clone();
		// The first option is the default until setDefaultOption is called; create always calls
		// it.
		this.defaultOption = options[0];
	}

	/**
	 * Choose <code>option</code>: finishes the request with it.
	 */
	public void answer(int option) {
		finish(option);
	}

	/**
	 * Answers with the default option and logs the message, as nobody can be
	 * asked.
	 */
	@Override
	public void answerDefault() {
		IMessage message = getMessage();
		// A null message is logged as an empty string.
		Log.info("{} '{}' answered with default option {}", getLogLabel(), //$NON-NLS-1$
				message == null ? "" : message.getString(), getDefaultOption()); //$NON-NLS-1$
		answer(getDefaultOption());
	}

	/**
	 * The preselected option, the answer if nobody can be asked.
	 */
	public int getDefaultOption() {
		synchronized (lock) {
			return defaultOption;
		}
	}

	/**
	 * The options the user chooses from.
	 */
	public int[] getOptions() {
		return options.clone();
	}

	/**
	 * Acknowledge the request: answers with {@link #OPTION_OK}, or with the
	 * first option if OK is not among the options.
	 */
	@Override
	public void ok() {
		// OK if offered, else the first option, e.g. OPTIONS_YES_NO answers Yes.
		for (int option : options) {
			if (option == OPTION_OK) {
				answer(OPTION_OK);
				return;
			}
		}
		answer(options[0]);
	}

	/**
	 * Enter the request and wait for the answer (if blocking).
	 * 
	 * @param cancelOption
	 *            the answer if the request is cancelled or fails
	 * @return the chosen option
	 */
	protected int requestOption(int cancelOption) {
		try {
			Integer result = request();
			// When not blocking, the default option is returned whatever request returned.
			if (!isBlock()) {
				return getDefaultOption();
			}
			// A null result, e.g. of a finish without answer, counts as cancelOption.
			return result == null ? cancelOption : result.intValue();
		} catch (ExecutionException e) {
			// The cause is logged, not the wrapping ExecutionException.
			Log.warn("{} failed", getLogLabel(), e.getCause()); //$NON-NLS-1$
			return cancelOption;
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers still see it; the request is cancelled
			// without interrupting.
			Thread.currentThread().interrupt();
			cancel(false);
			return cancelOption;
		}
	}

	/**
	 * Set the preselected option.
	 */
	public void setDefaultOption(int defaultOption) {
		synchronized (lock) {
			this.defaultOption = defaultOption;
		}
	}
}
