/*
 * Gives the package one message bundle, loaded once with the class; the class cannot be
 * instantiated.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
