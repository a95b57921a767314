/*
 * Supplies the shared message bundle that the keystore importer uses for activity and subdirectory
 * labels.
 */
package de.obvara.security.certstore.store.db.tools;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	/**
	 * Looked up once, when the class is initialized, using this class as the key.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
