package de.obvara.cloudsuite.gears.service.decorate;

import de.obvara.tools.conversation.Conversational;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.glassfish.jersey.server.model.Invocable;
import org.glassfish.jersey.server.spi.internal.ResourceMethodInvocationHandlerProvider;

/**
 * The {@link ResourceMethodInvocationHandlerProvider} for any REST handler
 * method with a {@link Conversational} annotation
 * 
 * This {@link InvocationHandler} reuses and/or creates a correlation for the
 * logger.
 * 
 */
public class ConversationalInvocationHandlerProvider implements
		ResourceMethodInvocationHandlerProvider {

	/**
	 * Returning null for methods without Conversational leaves them to the next provider, so only
	 * annotated methods get the logging handler.
	 */
	public InvocationHandler create(Invocable resourceMethod) {
		Method method = resourceMethod.getDefinitionMethod();
		Conversational annot = method
				.getAnnotation(Conversational.class);
		if (annot != null) {
			return new ConversationalIncovationHandler();
		}
		return null;
	}

}
