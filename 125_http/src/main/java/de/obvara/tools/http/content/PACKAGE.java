/*
 * Holds the package's message bundle, looked up once when the class loads; the private constructor
 * prevents instances.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}

}
