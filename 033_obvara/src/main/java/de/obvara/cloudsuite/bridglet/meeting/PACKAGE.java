/*
 * Holds the message bundle looked up for this package, for use by its classes.
 */
package de.obvara.cloudsuite.bridglet.meeting;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
    static public final IMessageBundle Messages = MessageTools
            .getMessageBundle(PACKAGE.class);
}
