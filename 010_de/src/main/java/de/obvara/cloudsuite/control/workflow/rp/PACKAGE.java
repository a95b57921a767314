/*
 * Holds the message bundle and the logger that the classes of this workflow package share, each
 * created once for the package.
 */
package de.obvara.cloudsuite.control.workflow.rp;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
