/*
 * Contract for actions run on the server, where invoke takes a flow and arguments and returns the
 * resulting conversation.
 */
package de.obvara.cloudsuite.gears.action;

import de.obvara.cloudsuite.gears.flow.common.CoreFlow;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.IArgs;

public interface IServerAction {

	public IConversation<?> invoke(CoreFlow flow, IArgs args);
}
