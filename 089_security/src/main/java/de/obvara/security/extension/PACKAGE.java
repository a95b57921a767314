/*
 * Holds the message bundle looked up once for this class, shared as one constant.
 */
package de.obvara.security.extension;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
