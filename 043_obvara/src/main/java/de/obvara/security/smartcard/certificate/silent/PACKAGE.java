package de.obvara.security.smartcard.certificate.silent;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Global message resources for this package.
 * 
 */
class PACKAGE {
	/**
	 * Resolved once per class load from resources next to this package class.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * Avoids instantiation of this class.
	 * 
	 */
	private PACKAGE() {
	}

}
