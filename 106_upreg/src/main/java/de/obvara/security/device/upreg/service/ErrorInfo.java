/*
 * Holds the JSON body of a failure report: the handle of the conversation to fail, read from the
 * field "conversation", and a message. Jackson creates it through the annotated constructor, and
 * either field stays null when absent.
 */
package de.obvara.security.device.upreg.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Information about why an authentication failed.
 *
 */
public class ErrorInfo {

	private String conversationHandle;
	
	private String message;

	@JsonCreator
	public ErrorInfo(@JsonProperty("conversation") String conversationHandle,
			@JsonProperty("message") String message) {
		this.conversationHandle = conversationHandle;
		this.message = message;
	}

	public String getConversationHandle() {
		return conversationHandle;
	}
	
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return String.format("%s(conversationHandle=%s, message=%s)",
				this.getClass().getSimpleName(), conversationHandle, message);
	}

}
