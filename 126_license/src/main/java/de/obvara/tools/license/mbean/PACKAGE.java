/*
 * Package-private holder of one static message bundle and one static logger shared across this
 * package, each obtained once when the class initializes, with this class passed as the key.
 */
package de.obvara.tools.license.mbean;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

final class PACKAGE {

	private PACKAGE() {
		// no instances
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
