/*
 * Holds the message bundle for this package; the private constructor keeps it from being
 * instantiated.
 */
package de.obvara.cloudsuite.gears.repository.fs;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
