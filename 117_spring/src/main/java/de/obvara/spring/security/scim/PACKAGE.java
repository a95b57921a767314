/*
 * Holds this package's message bundle, loaded once through MessageTools keyed on this class.
 */
package de.obvara.spring.security.scim;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
