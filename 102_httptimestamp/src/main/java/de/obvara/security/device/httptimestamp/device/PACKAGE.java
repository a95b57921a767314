/*
 * Holds the message bundle shared by this package's classes; the private constructor prevents
 * instances.
 */
package de.obvara.security.device.httptimestamp.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// NOP
	}
}
