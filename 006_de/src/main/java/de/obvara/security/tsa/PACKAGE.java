/*
 * Holds the package's static message bundle, keyed by this class; never instantiated.
 */
package de.obvara.security.tsa;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
