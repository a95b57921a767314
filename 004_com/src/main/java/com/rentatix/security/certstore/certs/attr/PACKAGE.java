/*
 * Holds one message bundle, fetched once at class load, for this package's classes to share.
 */
package com.rentatix.security.certstore.certs.attr;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
