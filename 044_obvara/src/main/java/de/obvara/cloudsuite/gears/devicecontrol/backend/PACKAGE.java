/*
 * Holds the package's message bundle, which MessageTools loads once for this class.
 */
package de.obvara.cloudsuite.gears.devicecontrol.backend;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
