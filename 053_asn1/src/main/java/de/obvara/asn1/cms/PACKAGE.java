/*
 * Holds the package's message bundle, loaded once at class initialization; never instantiated.
 */
package de.obvara.asn1.cms;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
