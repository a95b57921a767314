/*
 * Holds the message bundle and logger shared by this package's classes; both are looked up once
 * when the class is initialized.
 */
package de.obvara.security.device.remote.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	final static public ILogger Log = LogTools.getLogger(PACKAGE.class);

}
