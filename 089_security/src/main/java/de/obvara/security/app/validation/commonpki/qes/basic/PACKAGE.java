/*
 * Holds one static message bundle, fetched from MessageTools for this package's class; the private
 * constructor prevents instances.
 */
package de.obvara.security.app.validation.commonpki.qes.basic;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
