package de.obvara.security.smartcard.iso.cmd;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Messages collection and access class
 * 
 */
class PACKAGE {

	/**
	 * Messages for package
	 */
	static final public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * Only holds the static message bundle, so it is never instantiated.
	 */
	private PACKAGE() {
	}
}
