package com.rentatix.service.jetty.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package specific definitions: the message bundle of the Jetty service container pages.
 */
final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// no instances
	}

}
