/*
 * Holds the message bundle and logger that the signer classes share through their Msg and Log
 * fields.
 */
package de.obvara.security.device.keystore.signing;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
	final static ILogger Log = LogTools.getLogger(PACKAGE.class);
}
