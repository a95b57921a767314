package de.obvara.security.method.pdf.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The package related toolsets (e.g. Message Bundle)
 */
final class PACKAGE {

	private PACKAGE() {
		//
	}

	/**
	 * Message bundle shared by all classes of this package for localized validation texts.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
