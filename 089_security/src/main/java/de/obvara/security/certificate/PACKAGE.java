/*
 * Holds this package's message bundle, which is loaded once at class initialization, and the
 * private constructor prevents instances.
 */
package de.obvara.security.certificate;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
