/*
 * Holds this package's message bundle, loaded once through MessageTools for this class.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

    private PACKAGE() {
    }

    public static final IMessageBundle Messages = MessageTools
            .getMessageBundle(PACKAGE.class);
}
