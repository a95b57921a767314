/*
 * Holds the message bundle used by this package, looked up once per class.
 */
package de.obvara.pdf.design.widget;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	private PACKAGE() {
		super();
	}

	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
