package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.tools.jaxrs.ServiceResponse;

/**
 * A TP response acknowledging any {@link DtoReplyStage} answer to a
 * {@link RequestAcknowledge}.
 * 
 * No information are transferred with the response.
 * 
 */
@ServiceResponse
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAcknowledge extends ConversationalResponse {

}
