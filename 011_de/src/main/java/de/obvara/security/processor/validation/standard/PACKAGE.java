/*
 * Holds the message bundle shared by this package's processors, looked up once through
 * MessageTools for PACKAGE.
 */
package de.obvara.security.processor.validation.standard;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	private PACKAGE() {
		super();
	}

	@SuppressWarnings("hiding")
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
