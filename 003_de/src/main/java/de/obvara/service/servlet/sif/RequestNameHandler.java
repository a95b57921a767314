/*
 * Chooses the service name stored under _name. A non-empty existing value wins; otherwise the
 * first segment of the path info is used, and _OnService when neither yields a name.
 */
package de.obvara.service.servlet.sif;

import de.obvara.tools.string.StringTools;

/**
 * A {@link IMessageHandler} that sets the request name.
 * 
 */
public class RequestNameHandler extends CommonMessageHandler {

	@Override
	public void handle(IMessage message) throws Exception {
		String name = (String) message.getArgs().get("_name");
		if (StringTools.isEmpty(name)) {
			name = message.getRequest().getPathInfo();
			if (name != null) {
				if (name.startsWith("/")) {
					name = name.substring(1);
				}
				// For example, /orders/42 loses its leading slash to become orders/42, then is cut
				// at the slash to orders.
				int pos = name.indexOf('/');
				if (pos >= 0) {
					name = name.substring(0, pos);
				}
			}
		}
		if (StringTools.isEmpty(name)) {
			name = "_OnService";
		}
		message.getArgs().put("_name", name);
	}

}
