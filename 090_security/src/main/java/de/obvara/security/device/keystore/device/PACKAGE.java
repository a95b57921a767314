/*
 * Holds this package's message bundle, fetched once through MessageTools; PACKAGE cannot be
 * instantiated.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
