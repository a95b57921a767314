package com.rentatix.application.datetime;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holder for the message bundle of this package. It cannot be instantiated.
 */
final class PACKAGE {
    private PACKAGE() {

    }

    public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
