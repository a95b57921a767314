/*
 * Holds the message bundle for this package, loaded once through MessageTools.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
