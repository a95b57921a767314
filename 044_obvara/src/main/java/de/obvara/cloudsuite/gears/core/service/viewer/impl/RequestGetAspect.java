/*
 * Request asking a conversation for a named aspect, with optional extra arguments kept in an args
 * map that starts empty.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;
import de.obvara.tools.jaxrs.ServiceRequest;

@ServiceRequest
public class RequestGetAspect
		extends ConversationalRequest {

	private String aspect;

	/**
	 * Omitted from JSON when empty; the converters turn the args into plain Java values and back.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs args = Args.create();

	public RequestGetAspect() {
		super();
	}

	public RequestGetAspect(String conversationHandle) {
		super(conversationHandle);
	}

	/**
	 * @return the args
	 */
	public IArgs getArgs() {
		// Replaces a null stored by setArgs, so callers always get an args object rather than
		// null.
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	/**
	 * @return the aspect
	 */
	public String getAspect() {
		return aspect;
	}

	public void setArg(String name, Object value) {
		if (args == null) {
			args = Args.create();
		}
		// The name goes to putPath as a path into the args rather than as a flat key.
		ArgTools.putPath(args, name, value);
	}

	/**
	 * @param args
	 *            the args to set
	 */
	public void setArgs(IArgs args) {
		// Accepts null; the next getArgs or setArg call then creates a new empty args.
		this.args = args;
	}

	/**
	 * @param aspect
	 *            the aspect to set
	 */
	public void setAspect(String aspect) {
		this.aspect = aspect;
	}

}
