/*
 * Holds the message bundle for this package, looked up by class once when the class loads.
 */
package de.obvara.spring.security;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// utility
	}

}
