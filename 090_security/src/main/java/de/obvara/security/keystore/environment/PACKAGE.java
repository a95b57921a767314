/*
 * Gives the package one message bundle, looked up through this class.
 */
package de.obvara.security.keystore.environment;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	private PACKAGE() {

	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
