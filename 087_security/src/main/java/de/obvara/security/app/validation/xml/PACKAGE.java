package de.obvara.security.app.validation.xml;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Package specific definitions: the logger of the XML signature validation.
 */
final class PACKAGE {

	private PACKAGE() {
		// no instances
	}

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
