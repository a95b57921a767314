/*
 * Holds this package's message bundle, looked up once through MessageTools.
 */
package de.obvara.security.device.smartcard.app.authenticate;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
