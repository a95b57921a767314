package de.obvara.app.activity.common;

import de.obvara.tools.message.IMessageBundle;

/**
 * A wrapper for the simple entry dialog.
 * 
 * 
 */
public class EntryDialog extends Dialog {

	/**
	 * Simple text entry dialog whose typed value is put back by the renderer through
	 * setResultEntry.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The message shown above the entry field
	 */
	private String message;

	/**
	 * The string to present as a label next to the field.
	 */
	private String label;

	/**
	 * The string typed in by the user.
	 */
	private String resultEntry;

	/**
	 * True if the field content has to be masked for display
	 */
	private boolean password = false;

	public EntryDialog(IComponent parent) {
		super(parent);
	}

	@Override
	protected void basicOpen(IDialogRenderer dialogRenderer) {
		// Dispatch is by dialog type, so each subclass picks the matching renderer method.
		dialogRenderer.openFromEntryDialog(this);
	}

	@Override
	public void close(IDialogRenderer dialogRenderer) {
		dialogRenderer.closeFromEntryDialog(this);
	}

	/**
	 * The label to present next to the entry field (may be
	 * <code>null</code>).
	 * 
	 * @return The label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * The message to present together with the input field.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Get the string typed by the user.
	 * 
	 * @return The typed string.
	 */
	public String getResultEntry() {
		return resultEntry;
	}

	/**
	 * True if the field content has to be masked for display.
	 * 
	 * @return Returns the password.
	 */
	public boolean isPassword() {
		return password;
	}

	/**
	 * Set the label to use. This may be <code>null</code>.
	 * 
	 * @param label
	 *            The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * set the text to display above the entry field.
	 * 
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * True if the field content has to be masked for display.
	 * 
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(boolean password) {
		this.password = password;
	}

	/**
	 * Set by an directly using control.
	 * 
	 * @param resultEntry
	 *            The String typed by the user.
	 */
	public void setResultEntry(String resultEntry) {
		// In silent mode this is never called by AWTDialogRenderer, so any value set before open
		// is the reply.
		this.resultEntry = resultEntry;
	}
}
