/*
 * Holds this package's message bundle, loaded once for PACKAGE.class; the private constructor
 * prevents instances.
 */
package de.obvara.security.device.keystore.app.authentication;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	@SuppressWarnings("unused")
	private PACKAGE() {
		super();
	}
}
