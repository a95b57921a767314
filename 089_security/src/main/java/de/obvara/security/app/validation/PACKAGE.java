package de.obvara.security.app.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * An externalized strings class for this package.
 */
final class PACKAGE {
	/**
	 * Message bundle for user-facing texts in this package, looked up by this class.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
