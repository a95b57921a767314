package de.obvara.security.device.windows.signing;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * The only purpose of this class (PACKAGE.java) is to provide a central placeholder (access point) for per package
 * variables.
 */
class PACKAGE {

	/**
	 * The message bundle for localized messages in this package.
	 */
	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
	/**
	 * The logger to be used for logging output in this package.
	 */
	public final static ILogger Log = LogTools.getLogger(PACKAGE.class);
}
