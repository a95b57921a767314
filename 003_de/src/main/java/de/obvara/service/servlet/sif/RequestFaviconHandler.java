package de.obvara.service.servlet.sif;

/**
 * A {@link IMessageHandler} that handles xx/favicon.ico requests.
 * 
 */
public class RequestFaviconHandler extends CommonMessageHandler {

	public static final String NAME_FAVICON_ICO = "favicon.ico";

	@Override
	public void handle(IMessage message) throws Exception {
		String pathInfo = message.getRequest().getPathInfo();
		// Matches any path ending in favicon.ico, at any depth, and ends processing with a null
		// result.
		if (pathInfo != null && pathInfo.endsWith(NAME_FAVICON_ICO)) {
			message.setResult(null);
			// immediately exit the invocation
			throw new Break();
		}
	}

}
