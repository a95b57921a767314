/*
 * Holds one message bundle for this package, fetched once through MessageTools.
 */
package de.obvara.report.base;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
