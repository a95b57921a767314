/*
 * Holds the message bundle and logger that this package's classes share, each created once when
 * the class loads.
 */
package de.obvara.security.app.ssl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

  static public IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

  static public final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
