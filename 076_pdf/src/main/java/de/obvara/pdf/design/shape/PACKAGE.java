package de.obvara.pdf.design.shape;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Message class.
 */
final class PACKAGE {
	/**
	 * The bundle to get language specific messages from.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * Holds only the static bundle and is never instantiated.
	 */
	private PACKAGE() {
	}
}
