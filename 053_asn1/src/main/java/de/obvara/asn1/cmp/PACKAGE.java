/*
 * Holds the message bundle this package uses for its texts; the class is never instantiated.
 */
package de.obvara.asn1.cmp;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
