/*
 * Holds this package's message bundle, loaded once at class initialization and shared by its
 * exception and collector messages.
 */
package de.obvara.security.method.cms.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Message bundle localization helper
 * 
 * 
 */
final class PACKAGE {
	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
