package de.obvara.security.signature.policy;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package specific definitions that provide access to the
 * {@link IMessageBundle} for this package.
 * 
 * The {@link #Messages} provides access to all localized messages in the
 * package.
 * 
 */
final class PACKAGE {

	/**
	 * Only holds the static message bundle, so no instances are needed.
	 */
	private PACKAGE() {
		super();
	}

	/**
	 * Loaded once when the class is initialized, using PACKAGE.class to find this package's
	 * messages.
	 */
	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
