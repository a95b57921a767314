/*
 * Holds this package's message bundle, fetched once at class initialization; the class cannot be
 * instantiated.
 */
package de.obvara.security.keystore.outlet;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
