/*
 * Holds the message bundle for this package, loaded once when the class initialises.
 */
package de.obvara.security.device.bridge.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

    public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
