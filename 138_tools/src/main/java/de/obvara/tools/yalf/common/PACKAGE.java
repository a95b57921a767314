package de.obvara.tools.yalf.common;

import de.obvara.tools.yalf.api.ILogger;

/**
 * Holds the shared logger of this package.
 */
class PACKAGE {
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
