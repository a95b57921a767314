/*
 * Loads this package's message bundle once, through MessageTools, keyed by the PACKAGE class.
 */
package de.obvara.security.identity;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	private PACKAGE() {
		// utility class, do not instantiate.
	}

	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
