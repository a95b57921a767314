package de.obvara.document.aspect;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package level translations
 * 
 */
final class PACKAGE {
	/**
	 * Message bundle for this package, resolved once per class load.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * Not intended for direct instantiation
	 */
	private PACKAGE() {
	}
}
