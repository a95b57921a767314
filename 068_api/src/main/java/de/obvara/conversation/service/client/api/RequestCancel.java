/*
 * Service request to cancel a conversation; both constructors delegate to ConversationalRequest,
 * the second passing the conversation id on.
 */
package de.obvara.conversation.service.client.api;

import de.obvara.tools.jaxrs.ServiceRequest;

/**
 * Cancel an ongoing conversation.
 * 
 */
@ServiceRequest
public class RequestCancel extends ConversationalRequest {

	public RequestCancel() {
		super();
	}

	public RequestCancel(String conversationId) {
		super(conversationId);
	}

}
