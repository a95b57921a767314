/*
 * Holds this package's message bundle, loaded once through MessageTools; never instantiated.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// prevent instantiation
	}
}
