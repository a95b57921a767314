/*
 * Holds this package's message bundle, which is fetched from MessageTools when the class
 * initialises.
 */
package de.obvara.tr3110.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	final public static IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}

}
