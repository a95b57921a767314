package de.obvara.document.aspect.document.image.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Module messages.
 *
 */
final class PACKAGE {
	/**
	 * The bundle for this package is loaded once, when the class is first initialized.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	// prevent instantiation
	private PACKAGE() {
	}
}
