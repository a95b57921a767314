/*
 * Holds the package's message bundle and logger. Each is obtained once when this class is
 * initialized, and the package's classes share them.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	public final static ILogger Log = LogTools.getLogger(PACKAGE.class);
}
