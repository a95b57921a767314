package de.obvara.tools.activity;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.valueholder.IValueHolder;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Base of activities asking the user for an answer (the result of the
 * activity).
 * <p>
 * A request has a severity (see <code>SEVERITY_*</code>), may block the
 * caller until the user answered ({@link #isBlock()}, see {@link #request()})
 * and may show a toggle (a check box with {@link #getToggleMessage()}) whose
 * state is read from and written to {@link #getToggleValue()}, e.g. "do not
 * show this message again".
 * <p>
 * If no handler presents the request, it is answered with
 * {@link #answerDefault()} (cancelled by default).
 * 
 * @param <R>
 *            the type of the answer
 * @param <P>
 *            the type of the parent activity
 */
public class Requester<R, P extends IActivity<?>> extends CommonActivity<R, P> {

	private static final IMessageBundle Messages = MessageTools
			.getMessageBundle(Requester.class);

	/**
	 * The severity of an error.
	 */
	public static final int SEVERITY_ERROR = 30;

	/**
	 * The severity of an information.
	 */
	public static final int SEVERITY_INFO = 10;

	/**
	 * The severity of a warning.
	 */
	public static final int SEVERITY_WARNING = 20;

	/**
	 * The usual toggle message: "do not show this message again".
	 */
	public static final IMessage TOGGLE_MESSAGE = Messages
			.getMessage("Requester.toggle"); //$NON-NLS-1$

	/**
	 * Blocking by default: request() waits for the answer.
	 */
	private boolean block = true;

	private int severity = SEVERITY_INFO;

	private IMessage toggleMessage;

	private IValueHolder<Boolean> toggleValue;

	public Requester() {
		super();
	}

	public Requester(P parent) {
		super(parent);
	}

	/**
	 * Answer the request when nobody can be asked (no handler presents it, or
	 * its handler is silent). Cancels the request by default.
	 */
	public void answerDefault() {
		// A blocking request() then returns null.
		cancel(false);
	}

	@Override
	protected void basicEnterWithoutHandler() {
		// Subclasses change what happens without a handler by overriding answerDefault, not this
		// method.
		super.basicEnterWithoutHandler();
		answerDefault();
	}

	public int getSeverity() {
		synchronized (lock) {
			return severity;
		}
	}

	/**
	 * The message of the toggle.
	 * 
	 * @return the message or <code>null</code> if there is no toggle
	 */
	public IMessage getToggleMessage() {
		synchronized (lock) {
			return toggleMessage;
		}
	}

	/**
	 * The state of the toggle.
	 * 
	 * @return the holder of the state or <code>null</code>
	 */
	public IValueHolder<Boolean> getToggleValue() {
		synchronized (lock) {
			return toggleValue;
		}
	}

	/**
	 * <code>true</code> if {@link #request()} waits for the answer.
	 */
	public boolean isBlock() {
		synchronized (lock) {
			return block;
		}
	}

	/**
	 * The state of the toggle, <code>false</code> if there is none.
	 */
	public boolean isToggleState() {
		// The holder is read under lock, but get is called outside it.
		IValueHolder<Boolean> holder = getToggleValue();
		if (holder == null) {
			return false;
		}
		Boolean value = holder.get();
		// A holder with no value counts as not set.
		return value != null && value.booleanValue();
	}

	/**
	 * Enter the request and, if it blocks, wait for the answer.
	 * 
	 * @return the answer; <code>null</code> if the request does not block or
	 *         was cancelled
	 * @throws ExecutionException
	 *             the request failed
	 * @throws InterruptedException
	 *             the waiting thread was interrupted
	 */
	public R request() throws ExecutionException, InterruptedException {
		// A handler may answer during enter already. A request that does not block still returns
		// null at once.
		enter();
		if (!isBlock()) {
			return null;
		}
		try {
			// Waits for the answer. A cancel is turned into null, so a null answer and a cancel
			// look alike to the caller.
			return get();
		} catch (CancellationException e) {
			return null;
		}
	}

	public void setBlock(boolean block) {
		synchronized (lock) {
			this.block = block;
		}
	}

	public void setSeverity(int severity) {
		synchronized (lock) {
			this.severity = severity;
		}
	}

	/**
	 * Show a toggle with <code>message</code> whose state is kept in
	 * <code>value</code>.
	 */
	public void setToggle(IMessage message, IValueHolder<Boolean> value) {
		synchronized (lock) {
			// Message and holder change together under one lock, so readers never see one without
			// the other.
			this.toggleMessage = message;
			this.toggleValue = value;
		}
	}

	/**
	 * Set the state of the toggle (stored in the holder of the toggle).
	 */
	public void setToggleState(boolean state) {
		IValueHolder<Boolean> holder = getToggleValue();
		if (holder != null) {
			// Without a holder the state is dropped.
			holder.set(state);
		}
	}
}
