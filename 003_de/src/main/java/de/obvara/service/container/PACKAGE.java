package de.obvara.service.container;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package specific definitions: logger and message bundle of the service containers.
 */
final class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// no instances
	}

}
