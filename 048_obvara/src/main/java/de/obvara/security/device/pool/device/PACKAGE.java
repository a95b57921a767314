/*
 * Holds the package's shared message bundle; the class cannot be instantiated.
 */
package de.obvara.security.device.pool.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
