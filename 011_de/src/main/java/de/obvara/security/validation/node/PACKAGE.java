/*
 * Holds the one message bundle of this package, looked up once for this class and read by the node
 * classes as Msg.
 */
package de.obvara.security.validation.node;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
