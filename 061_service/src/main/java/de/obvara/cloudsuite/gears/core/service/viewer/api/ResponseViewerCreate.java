/*
 * Service response class with no members of its own; its whole content is inherited from
 * ConversationalResponse.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.api;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseViewerCreate extends ConversationalResponse {
}
