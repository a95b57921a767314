/*
 * Holds this package's message bundle, looked up once for this class; cannot be instantiated.
 */
package de.obvara.asn1.x509;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
