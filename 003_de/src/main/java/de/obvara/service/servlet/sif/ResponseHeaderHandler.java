/*
 * Copies the encoded entity's length and the message content type onto the servlet response. When
 * no content-disposition is set yet, it adds an inline one with a file name for file and locator
 * entities.
 */
package de.obvara.service.servlet.sif;

import de.obvara.tools.http.httpcomponents.FileEntity;
import de.obvara.tools.http.httpcomponents.LocatorEntity;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import org.apache.http.HttpEntity;

/**
 * A {@link IMessageHandler} that adapts the response headers to the result.
 * 
 */
public class ResponseHeaderHandler extends CommonMessageHandler {

	private static final ILogger Log = PACKAGE.Log;

	@Override
	public void handle(IMessage message) throws Exception {
		HttpEntity entity = message.getResponseEntity();
		// The response entity must already be set, as ResponseEncodeHandler does; the long length
		// is cast to int.
		message.getResponse().setContentLength((int) entity.getContentLength());
		if (!StringTools.isEmpty(message.getContentType())) {
			message.getResponse().setContentType(message.getContentType());
		}
		// An existing content-disposition, such as one set by a response customizer, is left
		// alone.
		if (StringTools.isEmpty(message.getResponse().getHeader(
				"content-disposition"))) {
			if (entity instanceof FileEntity) {
				String filename = ((FileEntity) entity).getFile().getName();
				message.getResponse().setHeader(
						"content-disposition",
						"inline; filename=\"" + filename + "\"");
			} else if (entity instanceof LocatorEntity) {
				String filename = ((LocatorEntity) entity).getLocator()
						.getTypedName();
				message.getResponse().setHeader(
						"content-disposition",
						"inline; filename=\"" + filename + "\"");
			}
		}
	}

}
