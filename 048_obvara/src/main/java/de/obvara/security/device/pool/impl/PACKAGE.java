package de.obvara.security.device.pool.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holder for this package's message bundle; it cannot be instantiated.
 */
final class PACKAGE {

	/**
	 * Provides localized messages for this package.
	 */
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// prevent instantiation of this class
	}
}
