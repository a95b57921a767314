package de.obvara.security.certificate.trustrepository;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The NLS message bundle
 */
final class PACKAGE {
	/**
	 * The message bundle in context
	 */
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * Prevents instantiation; only the static bundle is used.
	 */
	private PACKAGE() {
		// do nothing
	}

}
