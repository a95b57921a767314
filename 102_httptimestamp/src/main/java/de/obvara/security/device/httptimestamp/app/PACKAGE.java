/*
 * Holds the package's message bundle, loaded once with this class as key.
 */
package de.obvara.security.device.httptimestamp.app;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
