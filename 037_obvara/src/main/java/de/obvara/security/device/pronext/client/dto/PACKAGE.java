/*
 * Holds the message bundle that classes in this package use for localized text.
 */
package de.obvara.security.device.pronext.client.dto;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
