package de.obvara.conversation.service.client.api;

import de.obvara.tools.jaxrs.ServiceResponse;

/**
 * A TP response containing a {@link DtoConversationSnapshot}.
 * 
 */
@ServiceResponse
public class ConversationalResponse {

	/**
	 * Null until set; the stage and links are only reachable through this snapshot, so callers
	 * must check for null.
	 */
	private DtoConversationSnapshot snapshot;

	/**
	 * @return The conversation snapshot.
	 */
	public DtoConversationSnapshot getSnapshot() {
		return snapshot;
	}

	/**
	 * @param conversation
	 *            The conversation snapshot.
	 */
	public void setSnapshot(DtoConversationSnapshot conversation) {
		this.snapshot = conversation;
	}

}
