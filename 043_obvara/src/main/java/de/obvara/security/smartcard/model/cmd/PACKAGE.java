/*
 * Holds this package's message bundle, loaded once via MessageTools; the private constructor
 * prevents instantiation.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
