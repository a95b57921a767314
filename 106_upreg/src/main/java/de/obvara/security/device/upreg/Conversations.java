/*
 * Stores an AuthenticateRequest on a conversation as a named attribute and reads it back, so code
 * that holds only the conversation can reach the request.
 */
package de.obvara.security.device.upreg;

import de.obvara.security.device.upreg.service.AuthenticateRequest;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.conversation.IConversation;

public class Conversations {

    public static void setAuthenticateRequest(IConversation<?> conversation, AuthenticateRequest request) {
        conversation.setAttribute(AUTHENTICATE_REQUEST_ATTRIBUTE, request);
    }

    public static AuthenticateRequest getAuthenticateRequest(IConversation<?> conversation) {
        return (AuthenticateRequest) conversation.getAttribute(AUTHENTICATE_REQUEST_ATTRIBUTE);
    }

    /**
     * The key is prefixed with this class's name to keep it apart from attribute keys built from
     * other class names.
     */
    private static final Attribute AUTHENTICATE_REQUEST_ATTRIBUTE = new Attribute(Conversations.class.getName() + "."
            + "authenticateRequest");

    private Conversations() {
        // to be used statically; no instances made
    }
}
