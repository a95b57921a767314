/*
 * Keeps a redirection URI as an attribute on a conversation. The three static methods share one
 * key, so a URI set at one step can be read back or removed at a later step of the same
 * conversation.
 */
package de.obvara.security.device.csc.util;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.conversation.IConversation;

import java.net.URI;

public class Conversations {

	private static final Attribute REDIRECTION_ATTRIBUTE = new Attribute(
			Conversations.class.getName() + ".redirection");

	public static void setRedirection(IConversation<?> conversation, URI redirection) {
		conversation.setAttribute(REDIRECTION_ATTRIBUTE, redirection);
	}

	public static URI getRedirection(IConversation<?> conversation) {
		// The cast relies on only setRedirection writing values under this key.
		return (URI) conversation.getAttribute(REDIRECTION_ATTRIBUTE);
	}

	public static void removeRedirection(IConversation<?> conversation) {
		conversation.removeAttribute(REDIRECTION_ATTRIBUTE);
	}

	private Conversations() {

	}

}
