/*
 * Provides one static message bundle for this package, looked up via MessageTools; never
 * instantiated.
 */
package de.obvara.security.standard.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	private PACKAGE() {
	}

	final static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
