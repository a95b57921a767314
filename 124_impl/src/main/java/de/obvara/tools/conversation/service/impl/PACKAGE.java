/*
 * Holds the package-wide message bundle, looked up once for this package and shared through a
 * static field.
 */
package de.obvara.tools.conversation.service.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	/**
	 * The package message bundle
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// empty hidden
	}

}
