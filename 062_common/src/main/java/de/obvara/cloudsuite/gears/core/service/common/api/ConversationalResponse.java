/*
 * Deprecated response body carrying one conversation snapshot; the setter's conversation argument
 * is stored as the snapshot.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.conversation.service.client.api.DtoConversationSnapshot;
import de.obvara.tools.jaxrs.ServiceResponse;

@Deprecated
@ServiceResponse
public class ConversationalResponse {

	private DtoConversationSnapshot snapshot;

	public DtoConversationSnapshot getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(DtoConversationSnapshot conversation) {
		this.snapshot = conversation;
	}

}
