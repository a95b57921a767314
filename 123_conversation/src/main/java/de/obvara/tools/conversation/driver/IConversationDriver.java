/*
 * Contract for running a conversation to completion and returning its result; the annotation names
 * SilentConversationDriver as the implementation.
 */
package de.obvara.tools.conversation.driver;

import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.concurrent.ExecutionException;

@ServiceImplementation(SilentConversationDriver.class)
public interface IConversationDriver {

	<R> R get(IConversation<R> activity) throws InterruptedException, ExecutionException;

}
