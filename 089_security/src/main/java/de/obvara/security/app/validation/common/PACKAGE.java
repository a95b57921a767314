package de.obvara.security.app.validation.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Bundle all messages to a single access point to document keys.
 */
final class PACKAGE {
	private PACKAGE() {
	}

	/**
	 * Resolved once at class load and shared by all classes in this package.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
