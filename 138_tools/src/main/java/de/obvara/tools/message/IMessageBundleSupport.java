package de.obvara.tools.message;

/**
 * An object that has a message bundle of its own.
 */
public interface IMessageBundleSupport {

	/**
	 * The bundle this object reads its own messages from.
	 */
	public IMessageBundle getMessageBundle();
}
