/*
 * Holds one message bundle for this package, obtained from MessageTools once, when the class is
 * initialized.
 */
package de.obvara.asn1.model;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * A messages bundle class
 *
 */
final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
