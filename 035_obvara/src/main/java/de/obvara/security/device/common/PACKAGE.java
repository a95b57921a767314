/*
 * Holds the message bundle for this package, which MessageTools looks up once using this class.
 */
package de.obvara.security.device.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	/**
	 * eliminate the default constructor
	 * 
	 */
	private PACKAGE() {
		super();
	}
}
