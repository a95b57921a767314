/*
 * Holds the message bundle and logger that the authentication package's classes read as
 * PACKAGE.Messages and PACKAGE.Log, both created once for this class.
 */
package de.obvara.security.device.keystore.authentication;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	static final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
