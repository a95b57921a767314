package de.obvara.service.servlet.sif;

import de.obvara.tools.yalf.api.ILogger;

/**
 * A {@link IMessageHandler} that handles OPTIONS method invocations.
 * <p>
 */
public class RequestMethodOptionsHandler extends CommonMessageHandler {

	private static final ILogger Log = PACKAGE.Log;

	@Override
	public void handle(IMessage message) throws Exception {
		// An OPTIONS request is answered with an empty result, and no service is invoked.
		if (message.getRequest().getMethod().equals("OPTIONS")) {
			message.setResult("");
			// immediately exit the invocation
			throw new Break();
		}
	}

}
