package de.obvara.security.smartcard.product.npa;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Constant definitions shared betweeen all classes.
 * 
 */
/* package */class PACKAGE {
	/**
	 * Interface to access messages of the package
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
