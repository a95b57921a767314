/*
 * Holds this package's message bundle, loaded once through PACKAGE.class as a shared static
 * constant.
 */
package de.obvara.cloudsuite.gears.core.service.meta.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
    public static final IMessageBundle Messages = MessageTools
            .getMessageBundle(PACKAGE.class);

    private PACKAGE() {
        // utility class
    }
}
