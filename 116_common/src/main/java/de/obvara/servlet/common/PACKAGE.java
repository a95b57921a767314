package de.obvara.servlet.common;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Package-wide logger.
 */
class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
