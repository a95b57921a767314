/*
 * Holds one message bundle for this package, loaded when the class initializes; the private
 * constructor blocks instances.
 */
package de.obvara.security.method.cms.asn1;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Internal localization helper.
 */
final class PACKAGE {

	private PACKAGE() {
	}

	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
