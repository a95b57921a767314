/*
 * Loads this package's message bundle once through MessageTools, keyed by this class.
 */
package de.obvara.security.device.smartcard.app.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
