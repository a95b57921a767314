package de.obvara.security.service.audit.ui;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package specific definitions: the messages of the audit decorator pages.
 */
final class PACKAGE {

	private PACKAGE() {
		// no instances
	}

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
