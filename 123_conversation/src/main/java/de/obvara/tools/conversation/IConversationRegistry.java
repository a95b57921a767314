/*
 * Service contract for a registry of conversations: publish and unpublish them, list them as a
 * stream, or fetch one by handle, where getConversation declares ConversationExpired.
 */
package de.obvara.tools.conversation;

import de.obvara.tools.conversation.impl.StandardConversationRegistry;
import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.stream.Stream;

@ServiceImplementation(StandardConversationRegistry.class)
public interface IConversationRegistry {

	<T> IConversation<T> getConversation(String handle) throws ConversationExpired;

	Stream<IConversation<?>> getConversations();

	IConversation<?> lookupByAttributes(String examples);

	void publish(IConversation<?> conversation);

	void unpublish(IConversation<?> conversation);

}
