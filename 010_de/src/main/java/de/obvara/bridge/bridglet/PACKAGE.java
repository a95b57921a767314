package de.obvara.bridge.bridglet;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Shared message bundle and logger for this package's classes.
 */
class PACKAGE {
	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	public final static ILogger Log = LogTools.getLogger(PACKAGE.class);

}
