/*
 * Holds this package's message bundle, loaded once when the class is initialized.
 */
package de.obvara.security.device.azure.credential;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// utility
	}

}
