/*
 * Holds the message bundle that MessageTools loads for this package's classes.
 */
package de.obvara.security.device.smartcard.app.management;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
