/*
 * Gives classes in this package access to their message bundle through the shared Messages
 * constant.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/*package*/final class PACKAGE {

	private PACKAGE() {
		super();
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
