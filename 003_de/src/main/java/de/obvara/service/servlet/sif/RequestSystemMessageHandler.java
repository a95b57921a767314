/*
 * Answers names starting with _OnSystem without calling the service: :ping yields success and
 * :console yields the console page or a fallback text. Every such name ends the handler chain by
 * throwing Break.
 */
package de.obvara.service.servlet.sif;

import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.result.LocatorBasedResult;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

/**
 * A {@link IMessageHandler} that computes a result for system messages.
 * 
 */
public class RequestSystemMessageHandler extends CommonMessageHandler {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Falls back to the text console not found when the container service has no ILocatorFactory
	 * adapter, when the locator is null or missing, or when creating it throws IOException.
	 */
	protected Object createConsole(IMessage message) {
		ILocatorFactory locatorFactory = AdapterTools.getAdapter(message
				.getServlet().getServiceContainerService(),
				ILocatorFactory.class, null);
		if (locatorFactory == null) {
			return "console not found";
		}
		try {
			ILocator locator = locatorFactory.createLocator("console.html");
			if (locator == null || !locator.exists()) {
				return "console not found";
			}
			return new LocatorBasedResult(
					"text/html", locator);
		} catch (IOException e) {
			return "console not found";
		}
	}

	@Override
	public void handle(IMessage message) throws Exception {
		String methodName = (String) message.getArgs().get("_name");
		if (methodName != null && methodName.startsWith("_OnSystem")) {
			Log.debug("SIF system message {}", methodName);
			// Other _OnSystem names leave the result unchanged but still break.
			if (methodName.endsWith(":ping")) {
				message.setResult("success");
			} else if (methodName.endsWith(":console")) {
				message.setResult(createConsole(message));
			}
			// immediately exit the invocation
			throw new Break();
		}
	}

}
