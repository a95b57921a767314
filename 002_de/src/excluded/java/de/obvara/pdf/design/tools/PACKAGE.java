/*
 * Loads this package's message bundle once, when the class is initialized.
 */
package de.obvara.pdf.design.tools;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	static {
		Messages = MessageTools.getMessageBundle(PACKAGE.class);
	}

	public static final IMessageBundle Messages;

}
