package de.obvara.security.method.pkcs7.signing;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Package specific definitions: the logger and the message bundle of the package.
 */
final class PACKAGE {

	private PACKAGE() {
		super();
	}

	public final static ILogger Log = LogTools.getLogger(PACKAGE.class);

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
