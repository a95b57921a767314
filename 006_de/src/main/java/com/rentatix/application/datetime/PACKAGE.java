/*
 * Holds the package-wide message bundle and logger, both keyed by this class; the private
 * constructor prevents instances.
 */
package com.rentatix.application.datetime;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

final class PACKAGE {
    private PACKAGE() {

    }

    public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

    public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
