/*
 * Holds the package's message bundle, looked up once by this class when the class is initialized.
 */
package de.obvara.cloudsuite.gears.password.service;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package level translations
 * 
 */
class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
	        .getMessageBundle(PACKAGE.class);

}
