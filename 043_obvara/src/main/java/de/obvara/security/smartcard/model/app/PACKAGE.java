package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	/**
	 * Shared bundle for all localized messages in this package; it is loaded once when the class
	 * is initialized.
	 */
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
