package de.obvara.tools.activity;

import de.obvara.tools.message.IMessage;

/**
 * An object asking the user for something (e.g. a password provider): the
 * title and message of its prompt can be set by the caller.
 */
public interface IPrompter {

	/**
	 * The message of the prompt.
	 */
	public IMessage getMessage();

	/**
	 * The title of the prompt.
	 */
	public IMessage getTitle();

	/**
	 * Set the message of the prompt; <code>null</code> restores the default.
	 */
	public void setMessage(IMessage message);

	/**
	 * Set the title of the prompt; <code>null</code> restores the default.
	 */
	public void setTitle(IMessage title);
}
