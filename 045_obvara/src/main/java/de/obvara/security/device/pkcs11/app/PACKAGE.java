/*
 * Holds this package's message bundle, which supplies the exception texts used by the signers.
 */
package de.obvara.security.device.pkcs11.app;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public final static IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// Code Utility Class
	}

}
