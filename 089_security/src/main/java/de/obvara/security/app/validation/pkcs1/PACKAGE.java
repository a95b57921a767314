package de.obvara.security.app.validation.pkcs1;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * I18N messages
 * 
 */
/* package */final class PACKAGE {
	/**
	 * The active message bundle.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * Private so the class stays a holder for the static bundle and is never instantiated.
	 */
	private PACKAGE() {
		// prevent instantiation
	}
}
