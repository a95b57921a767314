/*
 * Holds the package's message bundle, loaded once through MessageTools; the private constructor
 * prevents instances.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// private constructor
	}

}
