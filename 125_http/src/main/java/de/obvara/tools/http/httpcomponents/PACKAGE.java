/*
 * Holds this package's message bundle, loaded once at class initialisation.
 */
package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
