/*
 * Holds the message bundle for the appearance package; it cannot be instantiated.
 */
package de.obvara.pdf.signature.appearance;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// not instantiable
	}
}
