package de.obvara.security.service.audit;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Package specific definitions: the logger of the audit decorator.
 */
final class PACKAGE {

	private PACKAGE() {
		// no instances
	}

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
