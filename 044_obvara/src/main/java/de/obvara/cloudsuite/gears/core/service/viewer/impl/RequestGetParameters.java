/*
 * Request for a conversation's parameters. It carries nothing beyond the conversation handle,
 * which the second constructor passes to the base class.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestGetParameters
		extends ConversationalRequest {

	public RequestGetParameters() {
		super();
	}

	public RequestGetParameters(String conversationHandle) {
		super(conversationHandle);
	}

}
