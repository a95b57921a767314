/*
 * Holds this package's message bundle, looked up once when the class loads, with this class as the
 * key.
 */
package de.obvara.report.renderer;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Package utility class
 */
class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

}
