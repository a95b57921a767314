/*
 * Response to an execute request with no fields of its own; unknown JSON properties are ignored
 * when it is read.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseExecute extends ConversationalResponse {

	public ResponseExecute() {
		super();
	}

}
