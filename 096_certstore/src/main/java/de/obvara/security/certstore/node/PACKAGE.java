/*
 * Holds the message bundle, loaded once, for this package's classes.
 */
package de.obvara.security.certstore.node;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	static final public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
