/*
 * Holds the message bundle for this package, looked up once and shared by its classes.
 */
package de.obvara.security.document.type.xml.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Access to external messages
 */
final class PACKAGE {

	/**
	 * No instances
	 */
	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
