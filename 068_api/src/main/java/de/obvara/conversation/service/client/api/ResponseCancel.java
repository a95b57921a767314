package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.tools.jaxrs.ServiceResponse;

/**
 * A TP response acknowledging the cancellation of the conversation. No protocol
 * specific information is sent.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceResponse
public class ResponseCancel {

}
