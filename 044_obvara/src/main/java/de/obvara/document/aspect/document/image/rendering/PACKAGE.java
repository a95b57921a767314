/*
 * Holds the package's message bundle, loaded once through MessageTools, and the private
 * constructor blocks instantiation.
 */
package de.obvara.document.aspect.document.image.rendering;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
