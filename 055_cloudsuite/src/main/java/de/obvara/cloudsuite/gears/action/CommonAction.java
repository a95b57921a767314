/*
 * Base for actions that carry an IArgs argument map, which Jackson writes and reads through
 * converters and omits when empty. It also holds an injected conversation registry and a JAX-RS
 * resource context, neither of which is serialized. copyDeep() builds a fresh instance through the
 * no-arg constructor, then copyDeep(CommonAction) fills it in, and subclasses extend that method
 * after calling super.
 */
package de.obvara.cloudsuite.gears.action;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.conversation.IConversationRegistry;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;
import de.obvara.tools.lang.ICopyDeep;

import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class CommonAction implements IArgsAccess, ICopyDeep {

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs args;

	@Autowired
	@JsonIgnore
	private IConversationRegistry conversationRegistry;

	@Context
	@JsonIgnore
	private ResourceContext context;

	public CommonAction() {
		super();
	}

	@Override
	public CommonAction copyDeep() {
		CommonAction copy = createObject();
		copyDeep(copy);
		return copy;
	}

	protected void copyDeep(CommonAction copy) {
		// The arguments get their own copy while context and registry are shared with the source,
		// and a null args throws NullPointerException here.
		copy.args = args.copy();
		copy.context = context;
		copy.conversationRegistry = conversationRegistry;
	}

	protected CommonAction createObject() {
		try {
			// Any failure, such as a missing accessible no-arg constructor or an abstract class,
			// becomes IllegalStateException.
			return getClass().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("no-arg constructor required");
		}
	}

	public IArgs getArgs() {
		return args;
	}

	public ResourceContext getContext() {
		return context;
	}

	public IConversationRegistry getConversationRegistry() {
		return conversationRegistry;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

}
