package de.obvara.service.jetty.common;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Package specific definitions: logger of the Jetty service container.
 */
final class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	private PACKAGE() {
		// no instances
	}

}
