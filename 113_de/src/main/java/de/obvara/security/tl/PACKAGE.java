/*
 * Holds this package's message bundle, which MessageTools resolves once when the class is
 * initialized.
 */
package de.obvara.security.tl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
