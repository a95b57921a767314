/*
 * Holds one message bundle for this package, looked up once through this class.
 */
package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
