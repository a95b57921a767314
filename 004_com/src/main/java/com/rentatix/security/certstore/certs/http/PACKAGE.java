/*
 * Supplies this package's classes with a shared message bundle and logger, both static fields set
 * once and keyed by this class.
 */
package com.rentatix.security.certstore.certs.http;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	final static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
