package de.obvara.security.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The PACKAGE class is used to bundle global infos used for this package
 * 
 */
final class PACKAGE {
	private PACKAGE() {
	}

	/**
	 * Message bundle shared by this package, looked up from this class.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
