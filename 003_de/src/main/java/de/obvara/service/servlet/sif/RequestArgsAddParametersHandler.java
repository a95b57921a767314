/*
 * Copies every request parameter into the message arguments through ArgTools.putPath, using the
 * parameter name as the path.
 */
package de.obvara.service.servlet.sif;

import de.obvara.tools.functor.ArgTools;

import java.util.Enumeration;

/**
 * A {@link IMessageHandler} that adds all request parameters as arguments.
 * 
 */
public class RequestArgsAddParametersHandler extends CommonMessageHandler {

	@Override
	@SuppressWarnings("unchecked")
	public void handle(IMessage message) throws Exception {
		Enumeration<String> parameterNames = message.getRequest()
				.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String name = parameterNames.nextElement();
			// getParameter returns only the first value, so any further values of a repeated
			// parameter are not added.
			String value = message.getRequest().getParameter(name);
			ArgTools.putPath(message.getArgs(), name, value);
		}
	}

}
