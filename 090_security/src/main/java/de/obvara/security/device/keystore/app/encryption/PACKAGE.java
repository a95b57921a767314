/*
 * Holds this package's message bundle, loaded once when the class loads; the private constructor
 * prevents instances.
 */
package de.obvara.security.device.keystore.app.encryption;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// do not instantiate
	}

}
