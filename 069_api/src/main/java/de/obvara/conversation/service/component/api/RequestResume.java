/*
 * Request body that resumes a conversation with a value or outcome and a cancel flag; unknown JSON
 * properties are ignored.
 */
package de.obvara.conversation.service.component.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.tools.jaxrs.ServiceRequest;

/**
 * Basic request to resume a conversation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceRequest
public class RequestResume extends ConversationalRequest {

	private Object value;

	private Object outcome;

	/**
	 * Defaults to false, so a request that omits it reads as not cancelled.
	 */
	private boolean cancel = false;

	public RequestResume() {
	}

	public RequestResume(String conversationHandle, Object value) {
		super(conversationHandle);
		setValue(value);
	}

	public Object getOutcome() {
		return outcome;
	}

	/**
	 * Falls back to the outcome when no value is set; for example, value null and outcome "ok"
	 * returns "ok".
	 */
	public Object getValue() {
		if (value == null) {
			return getOutcome();
		}
		return value;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public void setOutcome(Object outcome) {
		this.outcome = outcome;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
