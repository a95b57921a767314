/*
 * Holds the message bundle shared by the PIN module classes of this package.
 */
package de.obvara.security.auth.module.pin;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
