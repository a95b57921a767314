package de.obvara.security.device.tsa.device;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Accessor for the bundles message resource.
 * 
 */
class PACKAGE {
	/**
	 * The accessor to the message bundle
	 */
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
