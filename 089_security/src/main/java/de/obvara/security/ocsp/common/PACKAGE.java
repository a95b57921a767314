/*
 * Holds this package's message bundle, loaded through MessageTools when the class initializes.
 */
package de.obvara.security.ocsp.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
