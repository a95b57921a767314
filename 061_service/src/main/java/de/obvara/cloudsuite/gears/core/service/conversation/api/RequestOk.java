/*
 * Conversational request without fields of its own; the handle constructor passes the conversation
 * handle to ConversationalRequest.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.tools.jaxrs.ServiceRequest;

@Deprecated
@ServiceRequest
public class RequestOk extends ConversationalRequest {

	public RequestOk() {
		super();
	}

	public RequestOk(String conversationHandle) {
		super(conversationHandle);
	}
}
