package de.obvara.security.smartcard.card;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package resources: the message bundle of the card package.
 */
class PACKAGE {

	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
