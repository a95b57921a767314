/*
 * Holds this package's message bundle, which is loaded once when the class is initialised.
 */
package de.obvara.cloudsuite.gears.password.backend;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
