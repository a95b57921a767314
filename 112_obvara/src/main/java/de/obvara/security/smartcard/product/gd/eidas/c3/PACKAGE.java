/*
 * Holds the message bundle shared by the classes of this package.
 */
package de.obvara.security.smartcard.product.gd.eidas.c3;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
