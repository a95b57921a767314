/*
 * Static access to the IConversationDriver service, resolved through the ServiceLocator on each
 * call.
 */
package de.obvara.tools.conversation.driver;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public final class ConversationDriver {

	public static IConversationDriver get() {
		return ServiceLocator.get().get(IConversationDriver.class);
	}

	private ConversationDriver() {
	}
}
