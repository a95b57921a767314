package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * @exclude
 */
final class PACKAGE {

	/**
	 * The message object holding the loggable messages
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * Messages is resolved once, when this class is first loaded.
	 */
	private PACKAGE() {
		// not to be instantiated
	}

}
