/*
 * Loads this package's message bundle once, when the class is initialized. The private constructor
 * keeps the class from being instantiated.
 */
package de.obvara.security.app.ssl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The message bundle of this package.
 * 
 */
final class PACKAGE {

	static public final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
