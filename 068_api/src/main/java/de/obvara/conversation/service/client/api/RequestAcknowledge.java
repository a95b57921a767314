package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.tools.jaxrs.ServiceRequest;

/**
 * A TP reply request answering any {@link DtoReplyStage} request from the
 * service.
 * 
 */
@ServiceRequest
public class RequestAcknowledge extends ConversationalRequest {

	/**
	 * Left out of the JSON when empty, so a reply without a stage id sends no inReplyTo.
	 */
	@JsonProperty(value = "inReplyTo")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String inReplyTo;

	/**
	 * Empty values are omitted, so a null value sends no value property at all.
	 */
	@JsonProperty(value = "value")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Object value;

	public RequestAcknowledge() {
		super();
	}

	public RequestAcknowledge(String conversationId) {
		super(conversationId);
	}

	/**
	 * The id template that was used to create the stage that generated this
	 * message.
	 * 
	 * @return The stage id template.
	 * @see DtoReplyStage#getId()
	 */
	public String getInReplyTo() {
		return inReplyTo;
	}

	/**
	 * @return The result to pass to the service.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * The id template that was used to create the stage that generated this
	 * message.
	 * 
	 * @param inReplyTo
	 *            The template that was used to create the stage id.
	 */
	public void setInReplyTo(String inReplyTo) {
		this.inReplyTo = inReplyTo;
	}

	/**
	 * @param value
	 *            The result to pass to the service.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

}
