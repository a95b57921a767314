/*
 * Gives the classes of this package one shared message bundle, loaded once at class
 * initialization.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	private PACKAGE() {
	}

	final public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
