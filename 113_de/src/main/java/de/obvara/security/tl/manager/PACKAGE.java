/*
 * Holds the message bundle for this package, looked up through this class.
 */
package de.obvara.security.tl.manager;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
