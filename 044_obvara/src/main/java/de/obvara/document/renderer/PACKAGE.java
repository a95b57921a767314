/*
 * Gives the renderer package one shared message bundle, looked up via this holder class.
 */
package de.obvara.document.renderer;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
