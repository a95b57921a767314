package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.tools.jaxrs.ServiceRequest;

/**
 * A TP request addressed to a conversation, identified by its handle.
 */
@ServiceRequest
public class ConversationalRequest {

	/**
	 * In JSON this field is "conversation". Renaming the Java field keeps that wire name.
	 */
	@JsonProperty(value = "conversation")
	private String conversationHandle;

	/**
	 * Used for deserialization; the handle stays null until set.
	 */
	public ConversationalRequest() {
		super();
	}

	/**
	 * A request for the conversation with <em>conversationHandle</em>.
	 */
	public ConversationalRequest(String conversationHandle) {
		super();
		this.conversationHandle = conversationHandle;
	}

	/**
	 * @return The handle of the conversation addressed.
	 * @see DtoConversationSnapshot#getConversationHandle()
	 */
	public String getConversationHandle() {
		return conversationHandle;
	}

	/**
	 * @param conversationHandle
	 *            The handle of the conversation addressed.
	 */
	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

}
