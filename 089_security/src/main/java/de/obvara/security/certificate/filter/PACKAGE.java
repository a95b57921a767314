/*
 * Holds this package's message bundle, fetched once when the class is initialised.
 */
package de.obvara.security.certificate.filter;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
