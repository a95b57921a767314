/*
 * Provides one message bundle for this package, loaded once by MessageTools.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
	
}
