package de.obvara.security.certstore.library.core;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Message bundle access for this package.
 */
class PACKAGE {

	/**
	 * Messages are looked up relative to this class's package.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
