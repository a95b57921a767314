/*
 * Holds the message bundle shared by classes in this package, looked up by class.
 */
package de.obvara.security.tl.tools;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
