/*
 * Holds this package's message bundle, looked up once per class load.
 */
package de.obvara.security.document.type.digest.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
