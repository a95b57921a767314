package de.obvara.security.extension.awt;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package specific definitions that provide access to the
 * {@link IMessageBundle} for this package.
 */
final class PACKAGE {

	private PACKAGE() {
		super();
	}

	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
