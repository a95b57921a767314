package de.obvara.security.method.cms.decryption;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holds the message bundle for this package; not instantiable.
 */
final class PACKAGE {

	// no default constructor
	private PACKAGE() {
	}

	/** the message bundle for this package */
	@SuppressWarnings("hiding")
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
