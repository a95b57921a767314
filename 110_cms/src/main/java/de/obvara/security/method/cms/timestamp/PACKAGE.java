package de.obvara.security.method.cms.timestamp;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holds the message bundle shared by the classes of this package; it has only static members and
 * is never instantiated.
 */
final class PACKAGE {

	private PACKAGE() {
	}

	/** The message bundle for this package. */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
