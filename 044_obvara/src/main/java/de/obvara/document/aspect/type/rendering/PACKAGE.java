/*
 * Gives this package one shared message bundle, which is loaded once when PACKAGE is first used.
 */
package de.obvara.document.aspect.type.rendering;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
