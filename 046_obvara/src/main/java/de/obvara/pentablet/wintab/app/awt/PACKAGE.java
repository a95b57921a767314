/*
 * Holds the package logger and message bundle, each obtained once for this class and used by the
 * configurator and its pages.
 */
package de.obvara.pentablet.wintab.app.awt;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	public static final IMessageBundle Msg = MessageTools.getMessageBundle(PACKAGE.class);

}
