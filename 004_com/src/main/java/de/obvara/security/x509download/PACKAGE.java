/*
 * Holds this package's message bundle, shared by its classes as Messages.
 */
package de.obvara.security.x509download;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
