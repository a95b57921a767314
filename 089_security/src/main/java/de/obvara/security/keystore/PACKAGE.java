/*
 * Gives the keystore package a message bundle, loaded once through MessageTools.
 */
package de.obvara.security.keystore;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
    private PACKAGE() {
    }

    public static final IMessageBundle Messages = MessageTools
            .getMessageBundle(PACKAGE.class);
}
