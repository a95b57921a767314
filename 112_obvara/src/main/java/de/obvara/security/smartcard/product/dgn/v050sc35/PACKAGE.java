/*
 * Holds the message bundle that MessageTools resolves for this package's class.
 */
package de.obvara.security.smartcard.product.dgn.v050sc35;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
