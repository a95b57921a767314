/*
 * Holds the package's message bundle, loaded once per class; the private constructor blocks
 * instances.
 */
package de.obvara.cloudsuite.gears.core.action;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Const definition for this package.
 */
final class PACKAGE {

    public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

    private PACKAGE() {
    }

}
