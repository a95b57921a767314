/*
 * Holds this package's message bundle, loaded once through this class, for its validators.
 */
package de.obvara.security.algorithm.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
	        .getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}

}
