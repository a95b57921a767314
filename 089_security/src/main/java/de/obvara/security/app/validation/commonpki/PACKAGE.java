package de.obvara.security.app.validation.commonpki;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE
{
	/**
	 * Shared message bundle for localized texts in this package, resolved once at class load.
	 */
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE()
	{
		// prevent instantiation
	}
}
