/*
 * Holds the package-wide logger and message bundle, both looked up by class once, when this class
 * is initialized.
 */
package de.obvara.pentablet.wintab;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	/** Logging */
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	/** Messages */
	public static final IMessageBundle Msg = MessageTools.getMessageBundle(PACKAGE.class);

}
