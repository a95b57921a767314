/*
 * Holds this package's message bundle, looked up once by class; the class is not instantiable.
 */
package de.obvara.security.smartcard.certificate;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {

	}
}
