/*
 * Holds this package's message bundle, which MessageTools looks up once when the class loads.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Class containing package specific informations.
 */
class PACKAGE {
	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
