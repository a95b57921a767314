/*
 * Holds this package's message bundle, which is loaded once when the class is initialized.
 */
package de.obvara.security.digest;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The package local messages.
 */
final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	};
}
