/*
 * Holds the message bundle for this package's signers and factories, loaded once per class.
 */
package de.obvara.security.document.type.xml.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
    private PACKAGE() {
    }

    public static final IMessageBundle Messages = MessageTools
            .getMessageBundle(PACKAGE.class);
}
