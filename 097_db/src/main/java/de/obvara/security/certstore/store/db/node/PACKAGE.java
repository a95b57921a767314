/*
 * Holds this package's message bundle, loaded once through MessageTools for this class.
 */
package de.obvara.security.certstore.store.db.node;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
