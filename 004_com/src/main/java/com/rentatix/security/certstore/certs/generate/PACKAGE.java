package com.rentatix.security.certstore.certs.generate;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Gives this package one message bundle, looked up relative to this class.
 */
class PACKAGE {
	final static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
