/*
 * Loads the package's message bundle once, during class initialization; the private constructor
 * blocks instantiation.
 */
package de.obvara.asn1.policy;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The package specific definitions and methods.
 */
final class PACKAGE {
	public static final IMessageBundle Messages;

	static {
		Messages = MessageTools.getMessageBundle(PACKAGE.class);
	}

	private PACKAGE() {
	}
}
