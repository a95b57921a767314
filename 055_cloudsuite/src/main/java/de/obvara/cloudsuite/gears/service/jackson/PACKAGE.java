/*
 * Holds the message bundle for this package; the class cannot be instantiated.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
