package de.obvara.security.method.cms.encryption;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holder for package-wide resources; not instantiable.
 */
final class PACKAGE {

	private PACKAGE() {
	}

	/**
	 * The message bundle for messages localized for the package.
	 */
	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
