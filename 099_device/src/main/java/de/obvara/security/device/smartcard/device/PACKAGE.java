/*
 * Holds the message bundle for this package, loaded once when the class is initialized.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
