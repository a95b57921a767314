/*
 * Conversational request with no fields of its own; the handle constructor forwards the
 * conversation handle to ConversationalRequest.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.tools.jaxrs.ServiceRequest;

@Deprecated
@ServiceRequest
public class RequestCancel extends ConversationalRequest {

	public RequestCancel() {
		super();
	}

	public RequestCancel(String conversationHandle) {
		super(conversationHandle);
	}
}
