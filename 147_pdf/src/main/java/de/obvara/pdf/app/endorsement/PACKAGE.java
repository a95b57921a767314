package de.obvara.pdf.app.endorsement;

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
