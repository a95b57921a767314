/*
 * Holds the package-wide message bundle and logger, both looked up once for the PACKAGE class, for
 * the locator and stub here.
 */
package de.obvara.cloudsuite.io.rp;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	public final static ILogger Log = LogTools.getLogger(PACKAGE.class);
}
