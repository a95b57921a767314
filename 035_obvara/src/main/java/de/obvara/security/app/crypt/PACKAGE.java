/*
 * Holds the crypt package's shared message bundle. The private constructor prevents the class from
 * being instantiated.
 */
package de.obvara.security.app.crypt;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
