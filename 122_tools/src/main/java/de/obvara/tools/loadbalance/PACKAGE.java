/*
 * Holds this package's i18n message bundle, loaded once when the class is initialized.
 */
package de.obvara.tools.loadbalance;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/** access to i18n messages */
final class PACKAGE {

	private PACKAGE() {
	}

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

}
