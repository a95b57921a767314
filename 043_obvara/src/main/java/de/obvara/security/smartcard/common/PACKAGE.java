package de.obvara.security.smartcard.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Global message resources for this package.
 * 
 */
class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * Avoids instantiation of this class.
	 * 
	 */
	private PACKAGE() {
	}

}
