package de.obvara.security.app.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holder for package-wide constants only; it cannot be instantiated.
 */
final class PACKAGE {
	/**
	 * The message bundle for this package.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
