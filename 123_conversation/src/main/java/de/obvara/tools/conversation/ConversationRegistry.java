/*
 * Static access to the IConversationRegistry service, looked up through the ServiceLocator on each
 * call.
 */
package de.obvara.tools.conversation;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public final class ConversationRegistry {

	public static IConversationRegistry get() {
		return ServiceLocator.get().get(IConversationRegistry.class);
	}

	public static void publishForLifetime(IConversation<?> conversation) {
		IConversationRegistry conversationRegistry = get();
		conversationRegistry.publish(conversation);
		// The conversation is unpublished on normal or exceptional completion, so it stays listed
		// only while it runs.
		conversation.whenComplete((result, exception) -> conversationRegistry.unpublish(conversation));
	}

	private ConversationRegistry() {
	}

}
