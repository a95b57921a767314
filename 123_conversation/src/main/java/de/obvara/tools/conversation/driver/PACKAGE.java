/*
 * Holds this package's message bundle, loaded once through MessageTools;
 * InteractiveConversationDriver takes its default PIN texts from it.
 */
package de.obvara.tools.conversation.driver;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
