/*
 * Loads the package's message bundle once, keyed by this class; the class cannot be instantiated.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
