/*
 * Conversational request adding no fields of its own; its handle constructor forwards the
 * conversation handle to ConversationalRequest unchanged.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.tools.jaxrs.ServiceRequest;

@Deprecated
@ServiceRequest
public class RequestFail extends ConversationalRequest {

	public RequestFail() {
		super();
	}

	public RequestFail(String conversationHandle) {
		super(conversationHandle);
	}
}
