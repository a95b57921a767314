/*
 * Gives this package's classes one shared message bundle, looked up through MessageTools.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
