/*
 * Holds this package's message bundle, fetched once per class load; the private constructor keeps
 * the holder from being instantiated.
 */
package de.obvara.security.smartcard.model;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
