package de.obvara.security.virtualkeystore.core;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Helper class for various package related utility functions.
 * 
 */
final class PACKAGE {

	private PACKAGE() {
	}

	/**
	 * Message bundle shared by the classes of this package.
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
