/*
 * Package-wide logger and message bundle, both keyed to this class, used by the frame handlers for
 * logging and window titles.
 */
package de.obvara.cloudsuite.bridge.control.common.awt;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	public static final IMessageBundle Msg = MessageTools.getMessageBundle(PACKAGE.class);

}
