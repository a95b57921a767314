/*
 * Holds this package's message bundle, obtained once through MessageTools when the class
 * initialises.
 */
package de.obvara.widget.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
