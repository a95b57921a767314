/*
 * Holds this package's message bundle, loaded once from the PACKAGE class.
 */
package de.obvara.security.device.signme.processor;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
    public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
