/*
 * Holds this package's message bundle, looked up once through MessageTools for the PACKAGE class.
 */
package de.obvara.jpa.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
