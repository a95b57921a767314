package de.obvara.security.device.pronext.app.signature;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The definition of the scope, which handles localizations.
 */
class PACKAGE {

	/**
	 * The message bundle for this package, resolved from this class's package.
	 */
	final static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
