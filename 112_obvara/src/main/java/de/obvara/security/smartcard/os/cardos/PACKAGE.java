package de.obvara.security.smartcard.os.cardos;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * A message bundle accessor for the package resource bundle.
 */
class PACKAGE {
	/**
	 * Looked up once per class load, keyed by this class so the bundle is resolved from this
	 * package.
	 */
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
