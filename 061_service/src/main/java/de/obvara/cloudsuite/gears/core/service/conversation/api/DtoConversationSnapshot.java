/*
 * Pairs one reply stage with the handle of the conversation it belongs to, serialized under the
 * JSON keys "stage" and "conversation". No constructor fills either field, so both stay null until
 * their setters run.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.tools.jaxrs.ServiceParam;

@Deprecated
@ServiceParam
public class DtoConversationSnapshot {

	@JsonProperty("stage")
	private de.obvara.conversation.service.client.api.DtoReplyStage replyStage;

	@JsonProperty("conversation")
	private String conversationHandle;

	public String getConversationHandle() {
		return conversationHandle;
	}

	public de.obvara.conversation.service.client.api.DtoReplyStage getReplyStage() {
		return replyStage;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

	public void setReplyStage(de.obvara.conversation.service.client.api.DtoReplyStage replyStage) {
		this.replyStage = replyStage;
	}

}
