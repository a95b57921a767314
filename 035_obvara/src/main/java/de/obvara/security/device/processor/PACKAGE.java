/*
 * Holds this package's message bundle, looked up once through MessageTools; the private
 * constructor prevents instances.
 */
package de.obvara.security.device.processor;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
