/*
 * Supplies the package's message bundle, fetched once at class initialization; FormTools reads its
 * error texts from it.
 */
package de.obvara.pdf.design.tools;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
