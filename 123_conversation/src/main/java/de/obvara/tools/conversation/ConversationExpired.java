/*
 * Runtime exception for a conversation that is no longer available; it carries HTTP status 410
 * (Gone), the code "ConversationExpired" and an optional detail.
 */
package de.obvara.tools.conversation;

import java.net.HttpURLConnection;

import de.obvara.tools.exception.EncodedRuntimeException;

public class ConversationExpired extends EncodedRuntimeException {

	public ConversationExpired() {
		super(HttpURLConnection.HTTP_GONE, "ConversationExpired");
	}

	public ConversationExpired(String detail) {
		super(HttpURLConnection.HTTP_GONE, "ConversationExpired", detail);
	}

}
