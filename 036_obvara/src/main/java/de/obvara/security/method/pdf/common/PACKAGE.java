/*
 * Holds the message bundle that classes in this package use for localized texts.
 */
package de.obvara.security.method.pdf.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
