package de.obvara.security.crlstore;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/*
 * The entry class for this package
 */
class PACKAGE {

	/**
	 * Messages for this package, for example the activity text in ManagedCRLProvider.update.
	 */
	final static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
