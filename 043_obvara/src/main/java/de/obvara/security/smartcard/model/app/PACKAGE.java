/*
 * Gives this package's classes a shared logger and the message bundle that the exceptions use for
 * their localized texts.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
