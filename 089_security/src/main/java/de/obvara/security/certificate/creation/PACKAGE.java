/*
 * Holds this package's message bundle, looked up once through MessageTools when the class loads;
 * the private constructor prevents instances.
 */
package de.obvara.security.certificate.creation;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
