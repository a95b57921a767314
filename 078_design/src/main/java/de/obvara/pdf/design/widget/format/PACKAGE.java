package de.obvara.pdf.design.widget.format;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package wide constants.
 */
final class PACKAGE {
	/**
	 * The bundle to get language specific messages from.
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// no instances
	}
}
