/*
 * Provides the message bundle for classes in the xml signature policy package.
 */
package de.obvara.security.signature.policy.xml;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
