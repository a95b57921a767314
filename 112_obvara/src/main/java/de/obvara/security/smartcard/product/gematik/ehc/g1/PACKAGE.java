/*
 * Holds the message bundle that MessageTools resolves for the classes of this package.
 */
package de.obvara.security.smartcard.product.gematik.ehc.g1;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
