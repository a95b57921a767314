/*
 * Supplies one message bundle, looked up by this class, whose localized strings the other classes
 * of the package share.
 */
package de.obvara.document.type.pkcs7;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		// suppress instantiation
	}
}
