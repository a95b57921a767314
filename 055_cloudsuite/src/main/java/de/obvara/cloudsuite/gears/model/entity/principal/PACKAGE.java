/*
 * Holds the message bundle that MessageTools supplies for this package, reached as
 * PACKAGE.Messages.
 */
package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package scope definitions
 */
final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
