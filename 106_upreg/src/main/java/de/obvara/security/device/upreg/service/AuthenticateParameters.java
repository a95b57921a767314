/*
 * Holds the conversation handle a client posts as the JSON field "conversation" to look up a
 * pending authentication. Jackson builds it through the annotated constructor, and the handle is
 * only read afterwards.
 */
package de.obvara.security.device.upreg.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The parameters to query for details about a pending AuthenticateRequest.
 *
 */
public class AuthenticateParameters {

	private String conversationHandle;

	@JsonCreator
	public AuthenticateParameters(@JsonProperty("conversation") String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

	public String getConversationHandle() {
		return conversationHandle;
	}

	@Override
	public String toString() {
		return String.format("%s(conversationHandle=%s)", this.getClass().getSimpleName(), conversationHandle);
	}

}
