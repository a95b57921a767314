package de.obvara.service.servlet.sif;

import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;

/**
 * A file based entity decoder before the generic entity decoding.
 */
public class RequestDecodeFileBasedHandler extends CommonMessageHandler {

	/**
	 * The attribute name that is used to store an optional request bound file.
	 * If this is set, the file is used as content of the message.
	 */
	public static final String ATTRIBUTE_REQUEST_FILE = "de.obvara.servlet.request.file";

	private static final ILogger Log = PACKAGE.Log;

	@Override
	public void handle(IMessage message) throws Exception {
		// An earlier filter can attach a File here. That file then takes the place of the request
		// body, and RequestDecodeHandler skips its own decoding.
		Object fileObject = message.getRequest().getAttribute(
				ATTRIBUTE_REQUEST_FILE);
		if (fileObject instanceof File) {
			Log.debug("SIF attach predefined content", fileObject);
			FileLocator locator = new FileLocator((File) fileObject);
			message.getArgs().put(RequestDecodeHandler.ARG_CONTENT, locator);
		}
	}

}
