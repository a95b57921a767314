/*
 * Holds this package's message bundle, looked up once by class; the signers here build their
 * localized error texts from it.
 */
package de.obvara.security.device.upreg;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// Private constructor to prohibit instantiation
	}
}
