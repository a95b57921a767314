package de.obvara.viewer.xml;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * The message bundle and logger shared by the classes of this package.
 */
class PACKAGE {

	static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	static public final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
