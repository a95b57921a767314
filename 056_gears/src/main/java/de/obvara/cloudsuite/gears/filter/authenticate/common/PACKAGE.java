/*
 * Holds the message bundle for this package, loaded once at class initialization; the private
 * constructor means the class is never instantiated.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
