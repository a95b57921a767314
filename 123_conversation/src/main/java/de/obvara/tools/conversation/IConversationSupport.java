package de.obvara.tools.conversation;

/**
 * An adapter for {@link IConversation} support
 * 
 * @param <T>
 *            The result type of the conversation.
 */
public interface IConversationSupport<T> {

	/**
	 * Conversation adapted by this object.
	 */
	IConversation<T> getConversation();
}
