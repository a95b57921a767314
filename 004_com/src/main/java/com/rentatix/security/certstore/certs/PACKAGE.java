package com.rentatix.security.certstore.certs;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	/**
	 * The message bundle for this package.
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
