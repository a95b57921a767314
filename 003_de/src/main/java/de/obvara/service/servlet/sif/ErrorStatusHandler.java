package de.obvara.service.servlet.sif;

import javax.servlet.http.HttpServletResponse;

/**
 * A {@link IMessageHandler} that sets the error status of the response in case
 * of exceptions while processing messages.
 * 
 */
public class ErrorStatusHandler extends CommonMessageHandler {

	@Override
	public void handle(IMessage message) throws Exception {
		// This status is set unconditionally, even when the message carries no exception.
		message.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

}
