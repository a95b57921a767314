/*
 * Holds the message bundle that this signature package uses for its error texts.
 */
package de.obvara.security.document.type.pkcs7.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

@SuppressWarnings("nls")
final class PACKAGE {
	private PACKAGE() {
		// helper class
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
