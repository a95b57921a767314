/*
 * Holds this package's message bundle, resolved once through MessageTools when the class is
 * initialized.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Default bundle for the package
 */
final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
