package de.obvara.tr3110.pace;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holds the shared message bundle of this package.
 */
class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
