/*
 * Holds the message bundle that this package's classes share, loaded once when the class
 * initialises.
 */
package de.obvara.pdf.design.widget;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
