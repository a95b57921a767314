/*
 * Holds this package's message bundle, loaded once through MessageTools at class initialization.
 */
package de.obvara.security.device.azure.app;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	static public IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
