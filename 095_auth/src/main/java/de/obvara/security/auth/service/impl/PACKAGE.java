/*
 * Gives classes in the service implementation package one shared message bundle, created when
 * PACKAGE is first initialized.
 */
package de.obvara.security.auth.service.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The NLS support class.
 * 
 */
final class PACKAGE {

	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
