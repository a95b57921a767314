/*
 * Holds the message bundle for this package, which TrustBase uses for its labels.
 */
package de.obvara.security.certificate.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
