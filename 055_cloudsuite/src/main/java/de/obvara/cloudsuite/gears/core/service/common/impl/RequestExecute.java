/*
 * Request sent within a conversation, carrying an untyped action and optional arguments;
 * ConversationalRequest holds the conversation handle.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;
import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestExecute extends ConversationalRequest {

	/**
	 * Kept as Object, so Jackson maps it to whatever JSON value is sent.
	 */
	private Object action;

	/**
	 * Converted between IArgs and plain Java structures at the JSON boundary, and left out of the
	 * output when null or empty under Jackson's NON_EMPTY rule.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs args;

	public RequestExecute() {
		super();
	}

	public RequestExecute(String conversationHandle) {
		super(conversationHandle);
	}

	public Object getAction() {
		return action;
	}

	public IArgs getArgs() {
		return args;
	}

	public void setAction(Object action) {
		this.action = action;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

}
