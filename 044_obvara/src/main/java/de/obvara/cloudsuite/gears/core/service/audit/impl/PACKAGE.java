/*
 * Holds the message bundle for the audit implementation package, fetched through MessageTools when
 * the class initializes.
 */
package de.obvara.cloudsuite.gears.core.service.audit.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	/**
	 * MessageBundle for this package.
	 */
	//@formatter:off
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
	//@formatter:on

	private PACKAGE() {
	}

}
