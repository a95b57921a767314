/*
 * Gives this package's classes one shared message bundle for localized error texts.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE
{
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {}
}
