/*
 * Holds this package's message bundle, loaded once; the private constructor prevents instances.
 */
package com.rentatix.security.document.mail;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
