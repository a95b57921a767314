/*
 * Supplies this package's message bundle through MessageTools; the private constructor blocks
 * instances.
 */
package de.obvara.asn1.x509.crl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
