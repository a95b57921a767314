/*
 * Holds the message bundle and logger shared within this package, each obtained once for
 * PACKAGE.class when the class is initialized.
 */
package com.rentatix.security.certstore.certs;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	/**
	 * The message bundle for this package.
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
