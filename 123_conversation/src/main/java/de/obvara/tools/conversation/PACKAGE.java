/*
 * Holds this package's message bundle, loaded once through MessageTools and keyed by this class.
 */
package de.obvara.tools.conversation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
