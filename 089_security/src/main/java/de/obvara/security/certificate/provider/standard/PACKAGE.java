/*
 * Holds this package's message bundle, fetched once when the class loads; the private constructor
 * prevents instances.
 */
package de.obvara.security.certificate.provider.standard;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * String constants to localize text
 * 
 */
final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
