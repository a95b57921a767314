package de.obvara.security.device.session.app;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds the shared logger of this package.
 */
final class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	private PACKAGE() {
	}
}
