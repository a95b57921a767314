/*
 * Writes the prepared HTTP entity of a message to the servlet response and flushes it, as one step
 * of a handler chain. Socket failures and an early end of stream while sending are only logged as
 * warnings, so the chain does not treat a vanished client as a service error.
 */
package de.obvara.service.servlet.sif;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.EOFException;
import java.net.SocketException;

import org.apache.http.HttpEntity;

public class ResponseSendHandler extends CommonMessageHandler {
	private static final ILogger Log = PACKAGE.Log;

	public ResponseSendHandler() {
		super();
	}

	@Override
	public void handle(IMessage message) throws Exception {
		HttpEntity entity = message.getResponseEntity();
		try {
			entity.writeTo(message.getResponse().getOutputStream());
			// Flushing commits the response to the client once the entity has been written.
			message.getResponse().flushBuffer();
		} catch (SocketException e) {
			// sending the reply failed, only log it
			Log.warn("SIF sending reply failed ({})", ExceptionTools.getMessage(e));
		} catch (EOFException e) {
			// sending the reply failed, only log it
			Log.warn("SIF sending reply failed ({})", ExceptionTools.getMessage(e));
		}
	}
}
