/*
 * Gives this package one shared message bundle, looked up through MessageTools when the class
 * loads.
 */
package de.obvara.aaa.authenticate.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}

}
