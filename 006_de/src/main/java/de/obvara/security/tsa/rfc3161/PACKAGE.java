/*
 * Provides one message bundle, looked up through MessageTools for this class, to the package's
 * classes.
 */
package de.obvara.security.tsa.rfc3161;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/* default */final class PACKAGE {
	private PACKAGE() {
		// prevent instantiation
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
