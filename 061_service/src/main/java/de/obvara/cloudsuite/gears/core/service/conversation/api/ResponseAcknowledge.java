/*
 * Conversational response that adds nothing to ConversationalResponse beyond its own type and
 * annotations.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

@Deprecated
@ServiceResponse
public class ResponseAcknowledge extends ConversationalResponse {

	public ResponseAcknowledge() {
		super();
	}
}
