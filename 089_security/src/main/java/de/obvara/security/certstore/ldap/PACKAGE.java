package de.obvara.security.certstore.ldap;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holds the package message bundle; not meant to be instantiated.
 */
final class PACKAGE {
	/**
	 * The standard message bundle of this package
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * hide the default constructor
	 * 
	 */
	private PACKAGE() {
		super();
	}

}
