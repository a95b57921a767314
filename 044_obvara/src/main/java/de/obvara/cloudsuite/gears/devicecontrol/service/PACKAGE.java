/*
 * Gives this package's classes one shared message bundle, looked up once through MessageTools when
 * PACKAGE loads.
 */
package de.obvara.cloudsuite.gears.devicecontrol.service;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

@SuppressWarnings("java:S3008")
class PACKAGE {
    /**
     * Message resource access
     */
    public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
