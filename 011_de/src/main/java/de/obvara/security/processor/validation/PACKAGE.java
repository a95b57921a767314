package de.obvara.security.processor.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Internationalized messages for this package.
 * 
 */
final class PACKAGE {

	private PACKAGE() {
		// Utility class - do not instantiate.
	}

	/**
	 * Message bundle resolved once at class load from this package.
	 */
	final public static IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
