/*
 * Holds the package's message bundle, loaded once when the class initializes; it cannot be
 * instantiated.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
    static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

    private PACKAGE() {
    }
}
