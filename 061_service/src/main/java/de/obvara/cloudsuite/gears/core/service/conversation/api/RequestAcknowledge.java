/*
 * Conversational request that adds two optional JSON fields, inReplyTo and value, to whatever
 * ConversationalRequest carries. The handle constructor hands the conversation handle up to that
 * superclass.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.tools.jaxrs.ServiceRequest;

@Deprecated
@ServiceRequest
public class RequestAcknowledge extends ConversationalRequest {

	/**
	 * NON_EMPTY drops these fields when they are null, and also when they are empty, such as an
	 * empty string, collection or map.
	 */
	@JsonProperty(value = "inReplyTo")
	@JsonInclude(Include.NON_EMPTY)
	private String inReplyTo;

	@JsonProperty(value = "value")
	@JsonInclude(Include.NON_EMPTY)
	private Object value;

	public RequestAcknowledge() {
		super();
	}

	public RequestAcknowledge(String conversationHandle) {
		super(conversationHandle);
	}

	public String getInReplyTo() {
		return inReplyTo;
	}

	public Object getValue() {
		return value;
	}

	public void setInReplyTo(String inReplyTo) {
		this.inReplyTo = inReplyTo;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
