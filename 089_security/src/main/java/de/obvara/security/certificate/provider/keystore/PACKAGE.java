/*
 * Package-private holder for this package's message bundle, fetched once at class initialization;
 * it cannot be instantiated.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
