/*
 * Gives this package one message bundle, looked up through MessageTools with this class as the
 * key.
 */
package de.obvara.security.device.smartcard.processor;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
