package de.obvara.security.document.validation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The package level definitions.
 * 
 */
final class PACKAGE {

	/**
	 * Holds the package-level message bundle shared by the validation rules and SignedDocument.
	 */
	private PACKAGE() {
		// Do not instantiate this class.
	}

	/**
	 * The package level message bundle.
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
