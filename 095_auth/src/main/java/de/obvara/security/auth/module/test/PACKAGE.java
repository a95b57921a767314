/*
 * Holds the message bundle for this package, which TestAuthenticationContext reads into its Msg
 * constant.
 */
package de.obvara.security.auth.module.test;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
