package de.obvara.tools.license.mbean;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package holder for the message bundle; it is never instantiated.
 */
final class PACKAGE {

	private PACKAGE() {
		// no instances
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
