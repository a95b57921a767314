/*
 * Holds this package's message bundle, looked up once through MessageTools when the class loads.
 */
package de.obvara.security.device.software.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
