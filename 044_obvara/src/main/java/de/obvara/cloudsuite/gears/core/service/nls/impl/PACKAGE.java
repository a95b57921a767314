/*
 * Exposes one message bundle for this package, looked up through PACKAGE.class when the class
 * initializes.
 */
package de.obvara.cloudsuite.gears.core.service.nls.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// utility class
	}
}
