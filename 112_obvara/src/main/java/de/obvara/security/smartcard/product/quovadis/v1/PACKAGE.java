/*
 * Holds one message bundle for this package, obtained from MessageTools.
 */
package de.obvara.security.smartcard.product.quovadis.v1;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
