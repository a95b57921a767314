/*
 * Request body with no fields of its own, carrying only the ConversationalRequest data; unknown
 * JSON properties are ignored when it is read.
 */
package de.obvara.conversation.service.component.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.tools.jaxrs.ServiceRequest;

/**
 * Basic request to get the parameters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceRequest
public class RequestGetParameters extends ConversationalRequest {

	public RequestGetParameters() {
	}

}
