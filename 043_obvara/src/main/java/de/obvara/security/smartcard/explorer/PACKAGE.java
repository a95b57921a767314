package de.obvara.security.smartcard.explorer;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Manifest information for resources in this package.
 */
class PACKAGE {

	/**
	 * The bundle is resolved once, when the class loads, keyed by this package's class.
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
