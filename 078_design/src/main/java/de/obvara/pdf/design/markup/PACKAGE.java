/*
 * Holds this package's message bundle, looked up once through MessageTools; the class cannot be
 * instantiated.
 */
package de.obvara.pdf.design.markup;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	// Messages
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
