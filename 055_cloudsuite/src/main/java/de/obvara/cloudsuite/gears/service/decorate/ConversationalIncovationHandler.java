/*
 * Wraps a reflective method call with SLF4J correlation and with entry and exit log lines. The
 * conversation handle comes from the argument at the index named by the method's Conversational
 * annotation. When that yields none, it comes from the snapshot of a returned
 * ConversationalResponse. The correlation is set before the ">>" line, so the entry line carries
 * it.
 */
package de.obvara.cloudsuite.gears.service.decorate;

import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.tools.conversation.Conversational;
import de.obvara.tools.logging.slf4j.Slf4jTools;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link InvocationHandler} adding debug information (like correlation)
 * around the invocation. The conversation handle is taken from the argument
 * at "conversationArgIndex" or, if missing, from the response.
 */
public class ConversationalIncovationHandler implements InvocationHandler {

	private static final Logger Log = LoggerFactory
			.getLogger(ConversationalIncovationHandler.class);

	@Override
	public Object invoke(Object obj, Method method, Object[] args)
			throws Throwable {
		String signature = obj + "." + method.getName();
		Conversational annot = method.getAnnotation(Conversational.class);
		int index = annot.conversationArgIndex();
		String handle = null;
		// A negative index, or one beyond the argument list, leaves the handle null. For example,
		// index 1 with one argument is skipped, while index 0 with a String argument uses that
		// string.
		if (args != null && index >= 0 && args.length > index) {
			Object arg = args[index];
			if (arg instanceof ConversationalRequest) {
				handle = ((ConversationalRequest) arg).getConversationHandle();
			} else if (arg instanceof String) {
				handle = (String) arg;
			}
		}
		Slf4jTools.addCorrelation(null, handle);
		Log.info(">> {}", signature);
		try {
			Object result = method.invoke(obj, args);
			if (handle == null
					&& result instanceof ConversationalResponse) {
				handle = ((ConversationalResponse) result)
						.getSnapshot().getConversationHandle();
				Slf4jTools.addCorrelation(null, handle);
				Log.info("<< {} created {}", signature, handle);
			} else {
				Log.info("<< {} finished", signature);
			}
			return result;
		} catch (Exception e) {
			Log.info("<< {} failed", signature);
			throw e;
		}
	}
}
