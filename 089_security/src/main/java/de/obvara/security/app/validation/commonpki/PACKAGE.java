/*
 * Package-private holder for the message bundle and logger that classes in this package share,
 * such as the Msg fields of the factory and OCSPClient.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

final class PACKAGE
{
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	public final static ILogger Log = LogTools.getLogger(PACKAGE.class);

	private PACKAGE()
	{
		// prevent instantiation
	}
}
