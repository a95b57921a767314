package de.obvara.app.activity.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ObjectHolder;

/**
 * A generic dialog to handle user interaction.
 */
public abstract class Dialog implements INotificationSupport {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The toggle message adorned to a dialog.
	 */
	public static final String MSG_DONTSHOWAGAIN = Msg.getString(
			"Dialog.DontShowAgain", new Object[] {}); //$NON-NLS-1$

	/**
	 * Result codes are negative so they cannot be confused with button indexes of zero or more,
	 * which setResultIndex stores when no codes are given.
	 */
	public static int RC_CANCEL = -1;
	public static int RC_NO = -2;
	public static int RC_YES = -3;
	public static int RC_OK = -4;
	public static int RC_PROCEED = -5;

	/**
	 * Defaults to the loader of the concrete subclass, not of Dialog itself.
	 */
	private ClassLoader classLoader = getClass().getClassLoader();

	/**
	 * True, iff there is a toggleValue presented along with the dialog.
	 */
	private boolean showToggle = false;

	/**
	 * The message presented along with the toggle message.
	 */
	private String toggleMessage;

	/**
	 * the labels for the buttons of the choice dialog
	 */
	private String[] buttons;

	/**
	 * the result values of the dialog - corresponding to the buttons elements.
	 * May be <code>null</code>, in which case the index of the button is used.
	 */
	private int[] resultCodes;

	/**
	 * If the dialog is closed without user interaction, the resultCode is set
	 * to this value.
	 */
	private IValueHolder resultCode = new ObjectHolder(RC_CANCEL);

	/**
	 * The index of the last selected button
	 */
	private int resultIndex;

	/**
	 * the code of the button that will be shown as default
	 */
	private int defaultCode = 0;

	/**
	 * The title of the dialog
	 */
	private String title;

	/**
	 * The parent the dialog is opened on.
	 */
	private final IComponent parent;

	/**
	 * The control that is used to display dialog data.
	 */
	private Object control;

	/**
	 * The value of the dlg toggle.
	 */
	private IValueHolder toggleValue = new ObjectHolder(false);

	/**
	 * True if the dialog should be opened modal.
	 */
	private boolean modal = true;

	/**
	 * True if the user interaction should block further processing. This does
	 * not normally influence the dialog itself. It is used by the
	 * {@link DialogMapper} to decide whether the dialog is opened
	 * synchronously.
	 */
	private boolean block = true;

	/**
	 * True if the dialog should always be visible after opening.
	 */
	private boolean onTop = false;

	/**
	 * True, if the dialog is already closed.
	 */
	private boolean closed = false;

	/**
	 * Created lazily by addNotificationListener, so it stays null while no listener exists.
	 */
	private EventDispatcher eventDispatcher;

	/**
	 * Guards closed, so that a dialog closed before open(IDialogRenderer) checks it is never
	 * shown.
	 */
	private final Object lock = new Object();

	public Dialog(IComponent parent) {
		this.parent = parent;
	}

	/**
	 * This is synchronized on this, a different monitor from lock.
	 */
	public synchronized void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		if (eventDispatcher == null) {
			eventDispatcher = new EventDispatcher(this);
		}
		eventDispatcher.addNotificationListener(eventType, listener);
	}

	protected abstract void basicOpen(IDialogRenderer dialogRenderer);

	public void close() {
		// closed is set before the mapper is asked to close, so a queued open that runs later sees
		// it and skips rendering.
		synchronized (lock) {
			closed = true;
			DialogMapper.get().close(this);
		}
	}

	public abstract void close(IDialogRenderer dialogRenderer);

	public String[] getButtons() {
		return buttons;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * The control representing the dialog.
	 * 
	 * @return Returns the control.
	 */
	public Object getControl() {
		return control;
	}

	/**
	 * The code of the button that will be shown as default.
	 * 
	 * @return The defaultCode.
	 */
	public int getDefaultCode() {
		return defaultCode;
	}

	/**
	 * The index of the default button (either the button index or resultCode).
	 * 
	 * @return The index of the default button.
	 */
	public int getDefaultIndex() {
		// Without result codes, defaultCode is taken as a button index, and negative values fall
		// back to 0, so -1 gives 0 and 2 gives 2.
		if (resultCodes == null) {
			if (defaultCode < 0) {
				return 0;
			}
			return defaultCode;
		}
		// With result codes, the first button whose code equals defaultCode wins, and if none
		// matches, button 0 is the default.
		for (int i = 0; i < resultCodes.length; i++) {
			if (resultCodes[i] == defaultCode) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The label for the optional toggle control.
	 * 
	 * @return The default toggle message.
	 */
	protected String getDefaultToggleMessage() {
		return Msg.getString("Dialog.ToggleMessage", new Object[0]); //$NON-NLS-1$
	}

	/**
	 * The parent of the dialog. This may be <code>null</code>.
	 * 
	 * @return Returns the parent.
	 */
	public IComponent getParent() {
		return parent;
	}

	/**
	 * The result code of the dialog as the user interacted with it.
	 * 
	 * @return The resultCode.
	 */
	public int getResultCode() {
		// Throws if the holder contains anything other than an Integer, such as null.
		return (Integer) resultCode.get();
	}

	public int[] getResultCodes() {
		return resultCodes;
	}

	public int getResultIndex() {
		return resultIndex;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Get the label of the toggle control (if any).
	 * 
	 * @return The toggle message.
	 */
	public String getToggleMessage() {
		if (toggleMessage == null) {
			return getDefaultToggleMessage();
		}
		return toggleMessage;
	}

	/**
	 * If true, any user interaction that is based on this dialog needs to block
	 * until the result code is available.
	 * 
	 * @return True, if the user interaction has to block.
	 */
	public boolean isBlock() {
		return block;
	}

	/**
	 * True, if the dialog is already closed.
	 * 
	 * @return True, if the dialog is already closed.
	 */
	public boolean isClosed() {
		synchronized (lock) {
			return closed;
		}
	}

	/**
	 * True if the dialog should be open modal.
	 * 
	 * @return Returns the modal.
	 */
	public boolean isModal() {
		return modal;
	}

	/**
	 * True if the dialog should be visible at all times.
	 * 
	 * @return Returns the onTop.
	 */
	public boolean isOnTop() {
		return onTop;
	}

	/**
	 * True, when some additional toggle control should be displayed.
	 * 
	 * @return Returns the showToggle.
	 */
	public boolean isShowToggle() {
		return showToggle;
	}

	/**
	 * The value of some additional toggle control (if any).
	 * 
	 * @return The toggle value.
	 */
	public boolean isToggleValue() {
		return (Boolean) toggleValue.get();
	}

	/**
	 * Open up the user interaction based on this dialog knowledge. The
	 * knowledge is sent on to the {@link DialogMapper} / renderer.
	 * 
	 */
	public void open() {
		DialogMapper.get().open(this);
	}

	/**
	 * Render the dialog using the given renderer, unless it is already closed.
	 * 
	 * @param dialogRenderer
	 */
	public final void open(IDialogRenderer dialogRenderer) {
		// Rendering runs outside lock, so that close() from another thread reaches a blocking
		// dialog while it is shown.
		synchronized (lock) {
			if (closed) {
				return;
			}
		}
		basicOpen(dialogRenderer);
	}

	public synchronized void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		if (eventDispatcher == null) {
			return;
		}
		eventDispatcher.removeNotificationListener(eventType, listener);
	}

	/**
	 * If true, any user interaction that is based on this dialog will block
	 * until the result code is available.
	 * 
	 * @param block
	 */
	public void setBlock(boolean block) {
		this.block = block;
	}

	/**
	 * The button labels in the order they are displayed in the dialog.
	 * 
	 * @param buttons
	 *            The buttons to set.
	 */
	public void setButtons(String[] buttons) {
		this.buttons = buttons;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setControl(Object control) {
		this.control = control;
	}

	/**
	 * The index of the button label that will be shown as default. This may be
	 * the number of the button as well as the corresponding resultCode value.
	 * 
	 * @param defaultCode
	 *            The defaultCode to set.
	 */
	public void setDefaultCode(int defaultCode) {
		this.defaultCode = defaultCode;
	}

	/**
	 * Set if the dialog should be modal.
	 * 
	 * @param modal
	 *            The modal to set.
	 */
	public void setModal(boolean modal) {
		this.modal = modal;
	}

	/**
	 * True if the dialog should be visible at all times.
	 * 
	 * @param onTop
	 *            The onTop to set.
	 */
	public void setOnTop(boolean onTop) {
		this.onTop = onTop;
	}

	/**
	 * Set the resultCode value. This should only be used by dialog renderer. To
	 * set a result to display, rather use {@link #setResultCodes(int[])}.
	 * 
	 * @param resultCode
	 *            The resultCode to set.
	 */
	public void setResultCode(int resultCode) {
		this.resultCode.set(resultCode);
	}

	/**
	 * Set the resultCode holder. This should only be used by dialog renderer.
	 * To set a result to display, rather use {@link #setResultCodes(int[])}.
	 * 
	 * @param resultCode
	 *            The resultCode to set.
	 */
	public void setResultCode(IValueHolder resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Returned result values as selected by the user. To determine the real
	 * result value, use {@link #getResultIndex()} to index into this array. May
	 * be <code>null</code>.
	 * 
	 * @param resultCodes
	 *            The return codes for the buttons.
	 */
	public void setResultCodes(int[] resultCodes) {
		this.resultCodes = resultCodes;
	}

	/**
	 * The button finally pressed by the user. Setting this value sets the
	 * result value based on {@link #getResultCodes()} if the codes defined, the
	 * button index otherwise.
	 * 
	 * @param resultIndex
	 *            The resultIndex to set.
	 */
	public void setResultIndex(int resultIndex) {
		this.resultIndex = resultIndex;
		// If the index is outside resultCodes, or there are no codes, the index itself becomes the
		// result code: codes {-4,-1} with index 1 give -1, and index 5 gives 5.
		if (resultCodes == null || resultCodes.length <= resultIndex
				|| 0 > resultIndex) {
			setResultCode(resultIndex);
			return;
		}
		setResultCode(resultCodes[resultIndex]);
	}

	/**
	 * True, when some additional toggle control should be displayed.
	 * 
	 * @param showToggle
	 *            The showToggle to set.
	 */
	public void setShowToggle(boolean showToggle) {
		this.showToggle = showToggle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Set the label of the toggle control (if any).
	 * 
	 * @param toggleMessage
	 *            The toggle message to set.
	 */
	public void setToggleMessage(String toggleMessage) {
		this.toggleMessage = toggleMessage;
	}

	/**
	 * Set the value of some additional toggle control (if any).
	 * 
	 * @param toggleValue
	 */
	public void setToggleValue(boolean toggleValue) {
		this.toggleValue.set(toggleValue);
	}

	public void setToggleValue(IValueHolder toggleValue) {
		this.toggleValue = toggleValue;
	}

	protected void triggerEvent(Event event) {
		if (eventDispatcher != null) {
			eventDispatcher.triggerEvent(event);
		}
	}
}
