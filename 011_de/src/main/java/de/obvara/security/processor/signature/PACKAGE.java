package de.obvara.security.processor.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Package specific definitions: the logger and the messages of the document signers.
 */
final class PACKAGE {

	private PACKAGE() {
		// no instances
	}

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
