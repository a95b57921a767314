/*
 * Holds this package's message bundle, fetched once through MessageTools when the class loads; the
 * private constructor prevents instances.
 */
package de.obvara.security.certificate.provider;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Externalized strings for this package
 * 
 */
@SuppressWarnings("nls")
final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
