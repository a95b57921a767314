package de.obvara.document.aspect.document.pdf.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Message bundle for the package
 */
final class PACKAGE {

	/**
	 * Looked up once when the class is initialised, with this class as the key, so messages
	 * resolve against this package.
	 */
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// utility class ct
	}
}
