/*
 * Supplies this package's message bundle as a static constant, resolved through PACKAGE.class at
 * class initialization.
 */
package de.obvara.cloudsuite.gears.core.service.signer.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// utility class
	}
}
